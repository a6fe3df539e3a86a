/*
 * Shows a list of ListViewItem rows in a dialog and returns the tapped item through
 * OnDialogSelect, closing the dialog on the first tap. The caller supplies a ListViewAdapter,
 * along with a value that, when getPositionFromValue matches it to an item, marks that row as
 * checked when the dialog opens.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.norritec.mymaterial.R;
import com.norritec.mymaterial.widget.ListView;

public class Select {
    Context mContext;
    public Select(Context context)
    {
        mContext = context;
    }
    public void open(ListViewAdapter adapter, OnDialogSelect onDialogSelect)
    {
        // A single space normally checks no row: getPositionFromValue compares exact text, and an
        // item's value is a space only if it was set that way.
        open(" ", adapter, onDialogSelect);
    }
    public void open(final String selectedValue,final ListViewAdapter adapter,final OnDialogSelect onDialogSelect)
    {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // listView comes from layout_dialog_select, which is set as the content view
                // before build is called.
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // i indexes the adapter passed in, so the item reported is the row that
                        // was tapped.
                        ListViewItem listViewItem = adapter.getItem(i);
                        view.setSelected(true);
                        onDialogSelect.onSelect(listViewItem);
                        dialog.dismiss();
                    }
                });
                listView.setAdapter(adapter);
                // The lookup uses the same adapter as the list, so the index matches the displayed
                // row.
                int selectedPos = adapter.getPositionFromValue(selectedValue);
                if (selectedPos >= 0)
                {
                    // Skipped when no item matched, since the lookup then returns -1.
                    listView.setItemChecked(selectedPos, true);
                }
            }
        };
        builder.contentView(R.layout.layout_dialog_select);
        builder.build(mContext).show();
    }
    public interface OnDialogSelect {
        void onSelect(ListViewItem item);
    }
}
