/*
 * Binds product records to list or grid rows: each row shows the product's image, name, code,
 * stock, unit and sale price, and a tap hands that product to the registered listener. The adapter
 * works directly on the list it was given. Its add, update and clear methods change that list and
 * then redraw every row. Both exists and update find products by their uxid.
 */
package com.melnetor.app.toko.online.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.Product;
import com.norritec.myutils.StringFunc;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class ProductRecyclerViewAdapter extends RecyclerView.Adapter<ProductRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so changes made here are seen by the caller and the
     * other way round.
     */
    private ArrayList<Product> productList;
    private Context mContext;
    private OnMyItemClickListener onMyItemClickListener;

    public interface OnMyItemClickListener {
        void onItemClick(Product product);
    }

    public ProductRecyclerViewAdapter(Context context, ArrayList<Product> productList) {
        mContext = context;
        this.productList = productList;
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public void add(Product product) {
        productList.add(product);
        notifyDataSetChanged();
    }

    /**
     * Replaces only the first product whose uxid equals the given one's; if none matches the list
     * is unchanged, yet every row is still redrawn.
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
     * Linear scan comparing each product's uxid with the given one, stopping at the first match.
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

    public void clear() {
        productList.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return productList.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View productView = inflater.inflate(R.layout.product_item_adapter, parent, false);
        // In a horizontally scrolling list each row gets a fixed width of 118 dp turned into
        // pixels by the screen density, for example 236 px at density 2.0; in other layouts the
        // inflated width stays.
        if (((RecyclerView) parent).getLayoutManager().canScrollHorizontally()) {
            productView.getLayoutParams().width = (int) (118 * mContext.getResources().getDisplayMetrics().density);
        }
        return new ViewHolder(productView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product product = productList.get(position);

        // Ion loads the image asynchronously, showing the loading drawable meanwhile and the
        // default product drawable if the load fails; the file name is prefixed with "100_" on the
        // image host.
        Ion.with(holder.image)
                .placeholder(R.drawable.loading)
                .error(R.drawable.product_default)
                .load(Config.API_PRODUCT_IMAGE_HOST + "100_" + product.getImage());

        holder.txtName.setText(product.getName());
        // Selected state is what lets a TextView with marquee ellipsizing scroll its text.
        holder.txtName.setSelected(true);
        holder.txtCode.setText(product.getCode());
        holder.txtCode.setSelected(true);
        holder.txtStock.setText(StringFunc.toStr(product.getStockAmount(),2));
        holder.txtUnit.setText("/" + product.getUnit());
        // Stock of zero or less hides the stock figure, while the unit text stays shown.
        if (product.getStockAmount() <= 0.0) {
            holder.txtStock.setVisibility(View.GONE);
        } else {
            holder.txtStock.setVisibility(View.VISIBLE);
        }
        holder.txtPrice.setText(StringFunc.toStrUSD(product.getSalePrice()));

        // A new listener on each bind captures this row's product, so a recycled row reports the
        // product it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyItemClickListener.onItemClick(product);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView txtName;
        TextView txtCode;
        TextView txtStock;
        TextView txtUnit;
        TextView txtPrice;

        public ViewHolder(View productView) {
            super(productView);

            image = (ImageView) productView.findViewById(R.id.image);
            txtName = (TextView) productView.findViewById(R.id.txtName);
            txtCode = (TextView) productView.findViewById(R.id.txtCode);
            txtStock = (TextView) productView.findViewById(R.id.txtStock);
            txtUnit = (TextView) productView.findViewById(R.id.txtUnit);
            txtPrice = (TextView) productView.findViewById(R.id.txtPrice);

            // Both fonts are read from assets each time a holder is created; only the code and
            // price fields use them.
            Typeface OpenSansRegular = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
            Typeface BEBAS = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
            txtCode.setTypeface(OpenSansRegular);
            txtPrice.setTypeface(BEBAS);
        }
    }
}
