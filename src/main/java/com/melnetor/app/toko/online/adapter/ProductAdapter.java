/*
 * Backs a list view of products held in a LinkedList shared with the caller and with ArrayAdapter.
 * Products are keyed by uxid: exists and info find them, update swaps one in place, and delete and
 * addList change membership and notify the view. getFirstItem and getLastItem return the ends of
 * the list, or null when it is empty. getView inflates one row per call and fills in name, code,
 * stock, unit and price. It also applies two fonts from the assets and starts an asynchronous Ion
 * load of the product thumbnail from the image host in Config.
 */
package com.melnetor.app.toko.online.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.Product;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.koushikdutta.ion.Ion;

import java.util.LinkedList;

public class ProductAdapter extends ArrayAdapter<Product> {

    /**
     * Public list backing the rows; edits made directly need notifyDataSetChanged to show.
     */
    public LinkedList<Product> productList;
    private Context mContext;
    int layoutListViewItem;
    AppSettings appSettings;

    public ProductAdapter(Context context, int layoutListViewItem, LinkedList<Product> productList) {
        super(context, layoutListViewItem, productList);
        mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.productList = productList;
        this.appSettings =  new AppSettings(mContext);
    }

    /**
     * Removes entries whose uxid equals productUxid, then notifies the view whether or not
     * anything matched.
     */
    public void delete(String productUxid) {
        for (int i=0;i<productList.size();i++) {
            Product product = productList.get(i);
            String productUxidD = product.getUxid();
            if (productUxidD.equals(productUxid)) {
                productList.remove(product);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first product with the same uxid at its own index, so its row stays in place;
     * with no match nothing changes except the notification.
     */
    public void update(Product productU) {
        for (int i=0;i<productList.size();i++) {
            Product product = productList.get(i);
            String productUxidD = product.getUxid();
            if (productUxidD.equals(productU.getUxid())) {
                productList.set(i,productU);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Linear search that ends at the first matching uxid.
     */
    public boolean exists(String productUxid) {
        boolean exists = false;
        Product product;
        String productUxidX;
        for (int i=0;i<productList.size();i++) {
            product = productList.get(i);
            productUxidX = product.getUxid();
            if (productUxidX.equals(productUxid)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns the stored Product itself, or a fresh empty Product when nothing matches, never
     * null.
     */
    public Product info(String productUxid) {
        Product product =  new Product();
        Product productG;
        String productUxidG;
        for (int i=0;i<productList.size();i++) {
            productG = productList.get(i);
            productUxidG = productG.getUxid();
            if (productUxidG.equals(productUxid)) {
                product = productG;
                break;
            }
        }
        return product;
    }

    /**
     * Appends products whose uxid is not yet present, in the order given; checks run against the
     * list as it grows, so [P] plus [P, Q, Q] yields [P, Q]. Notifies whenever addList is
     * non-empty.
     */
    public void addList(LinkedList<Product> addList) {
        Product productA;
        String productUxidA;
        for (int i=0;i<addList.size();i++) {
            productA = addList.get(i);
            productUxidA = productA.getUxid();
            if ( ! exists(productUxidA)) {
                productList.add(productA);
            }
        }
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Null for an empty list, otherwise index 0.
     */
    public Product getFirstItem() {
        Product product = null;
        int productCount = getCount();
        if (productCount > 0 ) {
            product = productList.get(0);
        }
        return product;
    }

    /**
     * With 5 products this reads index 4; null when empty.
     */
    public Product getLastItem() {
        Product product = null;
        int productCount = getCount();
        if (productCount > 0 ) {
            product = productList.get(productCount - 1);
        }
        return product;
    }

    /**
     * Inserts at the head without notifying; the caller must redraw, and later rows' position ids
     * shift by one.
     */
    public void addFirst(Product product) {
        productList.addFirst(product);
    }

    @Override
    public int getCount(){
        return productList.size();
    }

    @Override
    public Product getItem(int position) {
        return productList.get(position);
    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = productList.get(position);

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View productView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) productView.findViewById(R.id.txtName);
        TextView txtCode = (TextView) productView.findViewById(R.id.txtCode);
        TextView txtStock = (TextView) productView.findViewById(R.id.txtStock);
        TextView txtUnit = (TextView) productView.findViewById(R.id.txtUnit);
        TextView txtPrice = (TextView) productView.findViewById(R.id.txtPrice);

        Typeface.createFromAsset(mContext.getAssets(), "Jersey.ttf");
        // The fonts are read from the app's assets for each row; OpenSans-Regular is applied to
        // the code and BEBAS to the price.
        Typeface OpenSansRegular = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
        Typeface BEBAS = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
        Typeface.createFromAsset(mContext.getAssets(), "MWaKomia.ttf");

        ImageView image = (ImageView) productView.findViewById(R.id.image);
        // Ion fills the ImageView asynchronously, showing the loading drawable until the image
        // arrives and product_default if the load fails. The address is the product image host
        // plus "100_" and the image name, so "abc.jpg" becomes images/product/100_abc.jpg under
        // APP_HOST.
        Ion.with(image)
                .placeholder(R.drawable.loading)
                .error(R.drawable.product_default)
                .load(Config.API_PRODUCT_IMAGE_HOST + "100_" + product.getImage());


        txtName.setText(product.getName());
        txtName.setSelected(true);
        txtCode.setText(product.getCode());
        txtCode.setSelected(true);
        txtStock.setText(StringFunc.toStr(product.getStockAmount(),2));
        // The unit appears as a suffix, so "kg" shows as "/kg".
        txtUnit.setText("/" + product.getUnit());
        // Stock at or below zero is hidden; because each row is freshly inflated, this GONE state
        // cannot leak into another row.
        if (product.getStockAmount() <= 0.0) {
            txtStock.setVisibility(View.GONE);
        }
        txtPrice.setText(StringFunc.toStrUSD(product.getSalePrice()));
        txtCode.setTypeface(OpenSansRegular);
        txtPrice.setTypeface(BEBAS);

        return productView;
    }
}
