/*
 * Shows a product's image, name, price, unit, code, stock and description in a dialog and reports
 * the user's button choice to an OnView callback. The constructor reads the saved login details
 * once. open uses the account level from those details to decide whether a delete action joins the
 * buy and close actions. Every action calls its callback with the same product and then dismisses
 * the dialog.
 */
package com.melnetor.app.toko.online.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.melnetor.app.toko.online.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.koushikdutta.ion.Ion;

public class ProductViewForm {
    Context mContext;
    Loading loading;
    AppSettings appSettings;
    /**
     * Default used when no login is stored; replaced in the constructor when "login_detail" holds
     * anything other than "false".
     */
    LoginDetail loginDetail = new LoginDetail();

    public ProductViewForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appSettings = new AppSettings(mContext);
        // Read once here, so a login or logout after construction is not seen by this instance's
        // dialogs.
        String loginDetailStr = appSettings.getString("login_detail","false");
        if(!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }
    }

    public interface OnView{
        void onBuy(Product product);
        void onDelete(Product product);
        void onClose(Product product);
    }

    public void open(final Product product, final OnView onView){
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // Fonts are loaded from assets on every open, and each name must match a file in
                // the app's assets or createFromAsset throws.
                final Typeface Jersey= Typeface.createFromAsset(mContext.getAssets(),"Jersey.ttf");
                final Typeface OpenSansRegular= Typeface.createFromAsset(mContext.getAssets(),"OpenSans-Regular.ttf");
                final Typeface BEBAS= Typeface.createFromAsset(mContext.getAssets(),"BEBAS.ttf");
                final Typeface MWaKomia= Typeface.createFromAsset(mContext.getAssets(),"MWaKomia.ttf");
                final Typeface MavenProRegular= Typeface.createFromAsset(mContext.getAssets(),"MavenPro-Regular.ttf");

                ImageView imageProduct = (ImageView) dialog.findViewById(R.id.imageProduct);
                // With no image path, the network load is skipped and the layout's own image
                // stays. Otherwise the loading drawable shows meanwhile, and product_default
                // replaces it if the load fails.
                if(!TextUtils.isEmpty(product.getImage())) {
                    Ion.with(imageProduct).placeholder(R.drawable.loading).error(R.drawable.product_default)
                            .load(Config.API_PRODUCT_IMAGE_HOST+product.getImage());
                }

                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setText(product.getName());
                txtProductName.setTypeface(BEBAS);

                TextView txtProductPrice = (TextView) dialog.findViewById(R.id.txtProductPrice);
                txtProductPrice.setText(StringFunc.toStrUSD(product.getSalePrice()));
                txtProductPrice.setTypeface(BEBAS);

                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                // The unit appears after a slash next to the price; for example, unit "pcs" gives
                // "/pcs".
                txtProductUnit.setText("/"+product.getUnit());
                txtProductUnit.setTypeface(MWaKomia);

                TextView txtProductCode= (TextView) dialog.findViewById(R.id.txtProductCode);
                txtProductCode.setText(product.getCode());
                txtProductCode.setTypeface(Jersey);

                TextView txtProductStock = (TextView) dialog.findViewById(R.id.txtProductStock);
                // The stock amount is formatted by StringFunc.toStr with 2 as its second argument,
                // then followed by a space and the unit.
                txtProductStock.setText("STOK : "+StringFunc.toStr(product.getStockAmount(),2)+" "+product.getUnit());
                txtProductStock.setTypeface(OpenSansRegular);

                TextView txtProductDetail= (TextView) dialog.findViewById(R.id.txtProductDetail);
                txtProductDetail.setText(product.getDetail());
                txtProductDetail.setTypeface(MavenProRegular);

                // Buy reports the product to the caller first, then closes the dialog.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onView.onBuy(product);
                        dialog.dismiss();
                    }
                });

                // Registered for every account level, but the button exists only when the builder
                // below adds negativeAction.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onView.onDelete(product);
                        dialog.dismiss();
                    }
                });

                // Close still reports the product, so the caller learns which item's view ended.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onView.onClose(product);
                        dialog.dismiss();
                    }
                });
            }
        };
        // Only this account level gets the delete action
        if(loginDetail.getAccountLevel().equals("dfhsdgavrAQkiiohnsdfEQSDGDas")){
            // Actions are set before build(), which creates the dialog with the buttons the
            // builder holds at that point.
            builder.neutralAction("TUTUP")
                    .positiveAction("BELI")
                    .negativeAction("HAPUS")
                    .contentView(R.layout.product_view_form);
            Dialog simpleDialog = builder.build(mContext);
            simpleDialog.show();
        } else {
            // Other levels, including the default LoginDetail used when no one is logged in, get
            // only close and buy.
            builder.neutralAction("TUTUP")
                    .positiveAction("BELI")
                    .contentView(R.layout.product_view_form);
            Dialog simpleDialog = builder.build(mContext);
            simpleDialog.show();
        }
    }
}
