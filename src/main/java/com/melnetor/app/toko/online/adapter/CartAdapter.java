/*
 * Backs a list view of cart rows kept in a LinkedList that is shared with the caller and also
 * given to ArrayAdapter. Rows are matched by their uxid string: exists and info search by it,
 * update replaces a row in place, and delete and addList change which rows are present. delete,
 * update and a non-empty addList then call notifyDataSetChanged so the list redraws, but addFirst
 * does not. getView fills four text fields per row and treats rows of type "JUMLAH" as a line with
 * no row number and no note.
 */
package com.melnetor.app.toko.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.Cart;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class CartAdapter extends ArrayAdapter<Cart> {

    /**
     * Public so callers can read or change rows directly; such direct changes appear only after
     * notifyDataSetChanged is called.
     */
    public LinkedList<Cart> cartList;
    private Context mContext;
    int layoutListViewItem;

    public CartAdapter(Context context, int layoutListViewItem, LinkedList<Cart> cartList) {
        super(context, layoutListViewItem, cartList);
        mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.cartList = cartList;
    }

    /**
     * Scans by index and removes entries whose uxid equals cartUxid, then notifies the view even
     * when nothing matched.
     */
    public void delete(String cartUxid) {
        for (int i=0;i<cartList.size();i++) {
            Cart cart = cartList.get(i);
            String cartUxidD = cart.getUxid();
            if (cartUxidD.equals(cartUxid)) {
                cartList.remove(cart);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts cartU at the index of the first entry with the same uxid, so the row keeps its
     * position; with no match the list is unchanged but the view is still notified.
     */
    public void update(Cart cartU) {
        for (int i=0;i<cartList.size();i++) {
            Cart cart = cartList.get(i);
            String cartUxidD = cart.getUxid();
            if (cartUxidD.equals(cartU.getUxid())) {
                cartList.set(i,cartU);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Linear scan that stops at the first uxid match; an empty list gives false.
     */
    public boolean exists(String cartUxid) {
        boolean exists = false;
        Cart cart;
        String cartUxidX;
        for (int i=0;i<cartList.size();i++) {
            cart = cartList.get(i);
            cartUxidX = cart.getUxid();
            if (cartUxidX.equals(cartUxid)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns the stored entry itself or, when no uxid matches, a new empty Cart, so the result is
     * never null.
     */
    public Cart info(String cartUxid) {
        Cart cart =  new Cart();
        Cart cartG;
        String cartUxidG;
        for (int i=0;i<cartList.size();i++) {
            cartG = cartList.get(i);
            cartUxidG = cartG.getUxid();
            if (cartUxidG.equals(cartUxid)) {
                cart = cartG;
                break;
            }
        }
        return cart;
    }

    /**
     * Appends in order and skips items whose uxid is already listed; exists also sees items added
     * earlier in this loop, so list [A] plus [A, B, B] gives [A, B]. The view is notified for any
     * non-empty addList, even if nothing was added.
     */
    public void addList(LinkedList<Cart> addList) {
        Cart cartA;
        String cartUxidA;
        for (int i=0;i<addList.size();i++) {
            cartA = addList.get(i);
            cartUxidA = cartA.getUxid();
            if ( ! exists(cartUxidA)) {
                cartList.add(cartA);
            }
        }
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null on an empty list instead of throwing.
     */
    public Cart getFirstItem() {
        Cart cart = null;
        int cartCount = getCount();
        if (cartCount > 0 ) {
            cart = cartList.get(0);
        }
        return cart;
    }

    /**
     * Uses getCount() - 1, so with 3 rows it returns index 2; null when empty.
     */
    public Cart getLastItem() {
        Cart cart = null;
        int cartCount = getCount();
        if (cartCount > 0 ) {
            cart = cartList.get(cartCount - 1);
        }
        return cart;
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged; row numbers and
     * position-based ids of later rows shift by one.
     */
    public void addFirst(Cart cart) {
        cartList.addFirst(cart);
    }

    /**
     * Count and items come from cartList, the same list the helper methods change.
     */
    @Override
    public int getCount(){
        return cartList.size();
    }

    @Override
    public Cart getItem(int position) {
        return cartList.get(position);
    }

    /**
     * The position serves as the id, so ids change when rows are inserted or removed ahead of it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cart cart = cartList.get(position);

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View cartView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtNumber = (TextView) cartView.findViewById(R.id.txtNumber);
        TextView txtName = (TextView) cartView.findViewById(R.id.txtName);
        TextView txtAmount = (TextView) cartView.findViewById(R.id.txtAmount);
        TextView txtTotal = (TextView) cartView.findViewById(R.id.txtTotal);

        // "JUMLAH" rows get a blank number; other rows get a 1-based number, so position 0 shows
        // "1".
        if (cart.getType().equals("JUMLAH")) {
            txtNumber.setText(" ");
            txtName.setText(cart.getProductName());
            // Marks the name selected so a marquee ellipsize setting in the layout can scroll long
            // names.
            txtName.setSelected(true);
            txtAmount.setText(StringFunc.toStr(cart.getAmount(),2));
            txtTotal.setText(StringFunc.toStrUSD(cart.getValue()));
        } else {
            txtNumber.setText(String.valueOf(position + 1));
            // The note follows a single space only when it is non-empty; for example, name "Tea"
            // with note "hot" shows "Tea hot".
            String cartNote = "";
            if (!TextUtils.isEmpty(cart.getNote())) {
                cartNote = " " + cart.getNote();
            }
            txtName.setText(cart.getProductName() + cartNote);
            txtName.setSelected(true);
            txtAmount.setText(StringFunc.toStr(cart.getAmount(),2));
            txtTotal.setText(StringFunc.toStrUSD(cart.getValue()));
        }

        return cartView;
    }
}
