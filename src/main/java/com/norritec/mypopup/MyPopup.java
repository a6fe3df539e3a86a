/*
 * Popup menu anchored on a view, one entry per added item in order; choosing entry pos calls the
 * listener with that position and the item's action id.
 */
package com.norritec.mypopup;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

public class MyPopup {

    private Context mContext;
    /**
     * Order matters: an item's index here becomes its menu id and its order in the popup.
     */
    private ArrayList<MyPopupItem> mItems = new ArrayList<MyPopupItem>();
    private OnActionItemClickListener mListener;

    public MyPopup(Context context) {
        mContext = context;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public MyPopupItem getMyPopupItem(int pos) {
        return mItems.get(pos);
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Duplicates are allowed; each added item gets its own entry.
     */
    public void addMyPopupItem(MyPopupItem item) {
        mItems.add(item);
    }

    /**
     * A new PopupMenu is built on every call from the current items.
     */
    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(mContext, anchor);
        for (int pos = 0; pos < mItems.size(); pos++) {
            popupMenu.getMenu().add(Menu.NONE, pos, pos, mItems.get(pos).getTitle());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The id set above is the item's position, so it indexes straight back into the
                // list.
                int pos = menuItem.getItemId();
                if (mListener != null) {
                    mListener.onItemClick(MyPopup.this, pos, mItems.get(pos).getActionId());
                }
                // The click is reported as handled even when no listener is set.
                return true;
            }
        });
        popupMenu.show();
    }

    public interface OnActionItemClickListener {
        void onItemClick(MyPopup source, int pos, int actionId);
    }
}
