/*
 * Backs a list view of categories kept in a LinkedList shared with the caller and with
 * ArrayAdapter. Entries are identified by uxid: exists and info look them up, update replaces one
 * in place, and delete and addList change membership and then notify the view. addFirst inserts
 * without notifying. Each row shows only the category name.
 */
package com.melnetor.app.toko.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.Category;

import java.util.LinkedList;

public class CategoryAdapter extends ArrayAdapter<Category> {

    /**
     * The list the adapter reads from; direct edits appear only after notifyDataSetChanged.
     */
    public LinkedList<Category> categoryList;
    private Context mContext;
    int layoutListViewItem;

    public CategoryAdapter(Context context, int layoutListViewItem, LinkedList<Category> categoryList) {
        super(context, layoutListViewItem, categoryList);
        mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.categoryList = categoryList;
    }

    /**
     * Removes entries whose uxid equals categoryUxid and notifies the view even if none matched.
     */
    public void delete(String categoryUxid) {
        for (int i=0;i<categoryList.size();i++) {
            Category category = categoryList.get(i);
            String categoryUxidD = category.getUxid();
            if (categoryUxidD.equals(categoryUxid)) {
                categoryList.remove(category);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same uxid at its index, keeping its position; no match
     * leaves the list unchanged but still notifies.
     */
    public void update(Category categoryU) {
        for (int i=0;i<categoryList.size();i++) {
            Category category = categoryList.get(i);
            String categoryUxidD = category.getUxid();
            if (categoryUxidD.equals(categoryU.getUxid())) {
                categoryList.set(i,categoryU);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Stops at the first uxid match; false on an empty list.
     */
    public boolean exists(String categoryUxid) {
        boolean exists = false;
        Category category;
        String categoryUxidX;
        for (int i=0;i<categoryList.size();i++) {
            category = categoryList.get(i);
            categoryUxidX = category.getUxid();
            if (categoryUxidX.equals(categoryUxid)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Gives back the stored Category or, with no match, a new empty one, so callers need no null
     * check.
     */
    public Category info(String categoryUxid) {
        Category category =  new Category();
        Category categoryG;
        String categoryUxidG;
        for (int i=0;i<categoryList.size();i++) {
            categoryG = categoryList.get(i);
            categoryUxidG = categoryG.getUxid();
            if (categoryUxidG.equals(categoryUxid)) {
                category = categoryG;
                break;
            }
        }
        return category;
    }

    /**
     * Adds only items whose uxid is not yet listed, checking against the growing list so repeats
     * within addList are skipped too; it notifies for any non-empty addList.
     */
    public void addList(LinkedList<Category> addList) {
        Category categoryA;
        String categoryUxidA;
        for (int i=0;i<addList.size();i++) {
            categoryA = addList.get(i);
            categoryUxidA = categoryA.getUxid();
            if ( ! exists(categoryUxidA)) {
                categoryList.add(categoryA);
            }
        }
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }


    /**
     * No notifyDataSetChanged here, so the caller has to trigger the redraw.
     */
    public void addFirst(Category category) {
        categoryList.addFirst(category);
    }

    @Override
    public int getCount(){
        return categoryList.size();
    }

    @Override
    public Category getItem(int position) {
        return categoryList.get(position);
    }

    /**
     * The position is used as the id, so ids move when entries shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category category = categoryList.get(position);

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View categoryView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) categoryView.findViewById(R.id.txtName);

        txtName.setText(category.getName());
        // The selected state lets a marquee setting in the layout scroll long names.
        txtName.setSelected(true);

        return categoryView;
    }
}
