/*
 * Backs a list view of transactions kept in a LinkedList shared with the caller and with
 * ArrayAdapter. Transactions are matched by uxid: exists and info look them up, update replaces
 * one in place, and delete and addList change membership and then notify the view. getFirstItem
 * and getLastItem give the ends of the list, or null when it is empty. Each row shows a 1-based
 * row number, the store name, the transaction number after "#" and the total.
 */
package com.melnetor.app.toko.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.Transaction;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class TransactionAdapter extends ArrayAdapter<Transaction> {

    /**
     * Public list the rows are read from; direct edits need notifyDataSetChanged to appear.
     */
    public LinkedList<Transaction> transactionList;
    private Context mContext;
    int layoutListViewItem;

    public TransactionAdapter(Context context, int layoutListViewItem, LinkedList<Transaction> transactionList) {
        super(context, layoutListViewItem, transactionList);
        mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.transactionList = transactionList;
    }

    /**
     * Removes transactions whose uxid equals transactionUxid; the view is notified even if none
     * matched.
     */
    public void delete(String transactionUxid) {
        for (int i=0;i<transactionList.size();i++) {
            Transaction transaction = transactionList.get(i);
            String transactionUxidD = transaction.getUxid();
            if (transactionUxidD.equals(transactionUxid)) {
                transactionList.remove(transaction);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts transactionU at the index of the first entry with the same uxid, keeping its row
     * position; with no match the list is left as is.
     */
    public void update(Transaction transactionU) {
        for (int i=0;i<transactionList.size();i++) {
            Transaction transaction = transactionList.get(i);
            String transactionUxidD = transaction.getUxid();
            if (transactionUxidD.equals(transactionU.getUxid())) {
                transactionList.set(i,transactionU);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Returns true at the first uxid match and false after a full scan without one.
     */
    public boolean exists(String transactionUxid) {
        boolean exists = false;
        Transaction transaction;
        String transactionUxidX;
        for (int i=0;i<transactionList.size();i++) {
            transaction = transactionList.get(i);
            transactionUxidX = transaction.getUxid();
            if (transactionUxidX.equals(transactionUxid)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Hands back the stored Transaction or a new empty one when no uxid matches, so the result is
     * not null.
     */
    public Transaction info(String transactionUxid) {
        Transaction transaction =  new Transaction();
        Transaction transactionG;
        String transactionUxidG;
        for (int i=0;i<transactionList.size();i++) {
            transactionG = transactionList.get(i);
            transactionUxidG = transactionG.getUxid();
            if (transactionUxidG.equals(transactionUxid)) {
                transaction = transactionG;
                break;
            }
        }
        return transaction;
    }

    /**
     * Appends unseen transactions in order; since the check sees earlier additions, duplicates
     * within addList are dropped. Notifies for any non-empty addList, even when all were already
     * present.
     */
    public void addList(LinkedList<Transaction> addList) {
        Transaction transactionA;
        String transactionUxidA;
        for (int i=0;i<addList.size();i++) {
            transactionA = addList.get(i);
            transactionUxidA = transactionA.getUxid();
            if ( ! exists(transactionUxidA)) {
                transactionList.add(transactionA);
            }
        }
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Null when the list is empty.
     */
    public Transaction getFirstItem() {
        Transaction transaction = null;
        int transactionCount = getCount();
        if (transactionCount > 0 ) {
            transaction = transactionList.get(0);
        }
        return transaction;
    }

    /**
     * Reads index getCount() - 1, so 3 transactions give index 2.
     */
    public Transaction getLastItem() {
        Transaction transaction = null;
        int transactionCount = getCount();
        if (transactionCount > 0 ) {
            transaction = transactionList.get(transactionCount - 1);
        }
        return transaction;
    }

    /**
     * Adds at the head without notifying, so the caller must refresh; every later row number grows
     * by one.
     */
    public void addFirst(Transaction transaction) {
        transactionList.addFirst(transaction);
    }

    @Override
    public int getCount(){
        return transactionList.size();
    }

    @Override
    public Transaction getItem(int position) {
        return transactionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so it is not tied to a particular transaction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Transaction transaction = transactionList.get(position);

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View transactionView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtNo = (TextView) transactionView.findViewById(R.id.txtNo);
        TextView txtDetail = (TextView) transactionView.findViewById(R.id.txtDetail);
        TextView txtNumber = (TextView) transactionView.findViewById(R.id.txtNumber);
        TextView txtValue = (TextView) transactionView.findViewById(R.id.txtValue);

        // The row number comes from the position, so position 4 shows "5".
        txtNo.setText(String.valueOf(position + 1));
        txtDetail.setText(transaction.getUserStoreName());
        txtDetail.setSelected(true);
        // Number 123 is shown as "#123".
        txtNumber.setText("#" + transaction.getNumber());
        txtValue.setText(StringFunc.toStrUSD(transaction.getTotal()));

        return transactionView;
    }
}
