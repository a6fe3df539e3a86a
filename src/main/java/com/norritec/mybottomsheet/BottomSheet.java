/*
 * Dialog at the bottom of the screen listing a menu resource's items under a title; choosing one
 * calls the listener with the item's id as which and dismisses the sheet.
 */
package com.norritec.mybottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class BottomSheet extends android.app.Dialog {

    public BottomSheet(Context context) {
        super(context);
    }

    /**
     * Collects title, menu resource and listener; show builds and shows a new sheet on every call.
     */
    public static class Builder {

        private Activity mActivity;
        private String mTitle;
        private int mSheetRes;
        /**
         * May be left null; a choice then only dismisses the sheet.
         */
        private DialogInterface.OnClickListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder sheet(int menuRes) {
            mSheetRes = menuRes;
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public BottomSheet show() {
            final BottomSheet dialog = new BottomSheet(mActivity);
            // The window's own title bar is removed; the TextView below stands in for it and is
            // simply empty when no title was set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp in pixels, for example 32 at density 2.0; the title gets half of it below.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mActivity.getResources().getDisplayMetrics());

            LinearLayout frame = new LinearLayout(mActivity);
            frame.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(mActivity);
            title.setText(mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(padding, padding, padding, padding / 2);
            frame.addView(title);

            ListView listView = new ListView(mActivity);
            // The popup menu is never shown; it only supplies a menu inflater and a Menu to read
            // the resource's items from.
            PopupMenu popupMenu = new PopupMenu(mActivity, listView);
            popupMenu.getMenuInflater().inflate(mSheetRes, popupMenu.getMenu());
            final Menu menu = popupMenu.getMenu();
            ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
            // Titles are copied in menu order, so a list position is also the index of that item
            // in the menu.
            for (int i = 0; i < menu.size(); i++) {
                titles.add(menu.getItem(i).getTitle());
            }
            listView.setAdapter(new ArrayAdapter<CharSequence>(mActivity, android.R.layout.simple_list_item_1, titles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (mListener != null) {
                        // The menu item's id, not the list position, is passed as which; the sheet
                        // is already dismissed when the listener runs.
                        mListener.onClick(dialog, menu.getItem(position).getItemId());
                    }
                }
            });
            frame.addView(listView);

            dialog.setContentView(frame);
            // Bottom gravity and full width on the window place the sheet along the screen's lower
            // edge, as tall as its content.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            return dialog;
        }
    }
}
