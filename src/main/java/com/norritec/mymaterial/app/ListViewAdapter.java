/*
 * Adapts ListViewItem objects to rows of the listview_item layout. ArrayAdapter builds each base
 * row, and getView then fills the icon, detail and progress views from the item. addLoading
 * appends a spinner row, and addItem clears every spinner row before adding real data, so a list
 * can show a placeholder until results arrive. getPositionFromValue maps a stored value back to a
 * row index, which Select uses to pre-check an entry.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norritec.mymaterial.R;

public class ListViewAdapter extends ArrayAdapter<ListViewItem> {
    Context mContext;

    public ListViewAdapter(Context context) {
        // txtTitle is the view ArrayAdapter writes each item's toString into, and getView then
        // overwrites it with the title.
        super(context, R.layout.listview_item,R.id.txtTitle);
        mContext = context;
    }

    /**
     * The id is the row position, so it identifies a slot in the list rather than a particular
     * item.
     */
    @Override
    public boolean hasStableIds()
    {
        return true;
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void addLoading(String text)
    {
        add(new ListViewItem.Builder(mContext).title(text).progress(true).build());
    }

    private void removeLoading()
    {
        // Removing a row shifts later rows down by one, so i-- makes the loop look at the same
        // index again. With spinners at 0 and 1, removing row 0 sets i to -1, the loop's increment
        // brings it back to 0, and the former row 1 is checked next.
        for (int i = 0; i < getCount(); i++)
        {
            ListViewItem listViewItem = getItem(i);
            if (listViewItem.getProgress())
            {
                remove(listViewItem);
                i--;
            }
        }
    }

    /**
     * Returns the index of the first item whose getValue text equals value, or -1 when none does.
     * Spinner rows have an empty value unless one was set explicitly, so they are not matched by a
     * non-empty value.
     */
    public int getPositionFromValue(String value)
    {
        int pos = -1;
        for (int i = 0; i < getCount(); i++)
        {
            ListViewItem listViewItem = getItem(i);
            if (listViewItem.getValue().toString().equals(value))
            {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Spinner rows are cleared first, so the first real item replaces the placeholder.
     */
    public void addItem(ListViewItem listViewItem)
    {
        removeLoading();
        add(listViewItem);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // super.getView reuses convertView when given and has already written toString into
        // txtTitle.
        View view = super.getView(index, convertView, parent);
        ListViewItem item = getItem(index);

        ImageView ic = (ImageView) view.findViewById(android.R.id.icon);
        // Each branch sets visibility explicitly because rows are recycled. Without that, a row
        // could keep the icon of the item it last showed.
        if (item.getIcon() != null)
        {
            ic.setImageDrawable(item.getIcon());
            ic.setVisibility(View.VISIBLE);
        }
        else
        {
            ic.setVisibility(View.GONE);
        }
        TextView tv = (TextView)view.findViewById(R.id.txtTitle);
        tv.setText(item.getTitle());

        TextView tvd = (TextView)view.findViewById(R.id.txtDetail);
        // A null or empty detail hides the line entirely, so it takes no space.
        if(TextUtils.isEmpty(item.getDetail()))
        {
            tvd.setVisibility(View.GONE);
        }
        else
        {
            tvd.setText(item.getDetail());
            tvd.setVisibility(View.VISIBLE);
        }
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
        // Spinner visibility is likewise set in both branches for recycled rows.
        if(item.getProgress())
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }
}
