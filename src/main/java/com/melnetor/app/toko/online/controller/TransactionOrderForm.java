/*
 * Shows a full-screen order dialog for one store: a header with the store's details and a contact
 * menu, the cart lines, and a final total row. There are two entry points. load(email) fetches the
 * store user and then builds the dialog through loadDialog, which fetches the current transaction
 * with transactionLoad. open(transaction) fetches the store user and then builds the dialog
 * through openDialog, which fetches that transaction with transactionOpen. Every response that
 * carries a transaction and carts goes through updateView. cartAdapter and progressView are set
 * only while a dialog is built, so the request methods and updateView depend on a dialog already
 * existing.
 */
package com.melnetor.app.toko.online.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.adapter.CartAdapter;
import com.melnetor.app.toko.online.model.Cart;
import com.melnetor.app.toko.online.model.Transaction;
import com.melnetor.app.toko.online.model.User;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionOrderForm {

    /**
     * Current transaction. Each updateView call replaces it. Its value must be above zero before
     * sending is allowed, and transactionSend posts its uxid.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Cart lines last passed to updateView. It holds the same list object that was passed in, not
     * a copy.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    /**
     * Store user parsed from the user_info response. Each load or open call replaces it before a
     * dialog is built, and the header and contact menu read it.
     */
    User mUser = new User();
    AppSettings appSettings;
    /**
     * Blocking indicator, shown only while the user_info request of load or open is running.
     */
    Loading loading;
    Context mContext;
    /**
     * Inline progress indicator taken from the dialog layout. It is null until a dialog has been
     * built, and the transaction and cart request callbacks show and hide it.
     */
    ProgressView progressView;
    /**
     * Adapter behind the dialog's list. It is recreated for each dialog built and repopulated by
     * updateView.
     */
    CartAdapter cartAdapter;

    /**
     * Keeps the context that every request, cookie store, dialog, toast and intent in this class
     * uses.
     */
    public TransactionOrderForm(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Callback from transactionSend. It fires only when the send response has a status field equal
     * to "OK".
     */
    public interface OnSend {
        void onSucess();
    }

    /**
     * Posts userEmail to the user_info endpoint and, on a parsable reply, stores the user and
     * opens the dialog for the current transaction. Each request builds its own AsyncHttpClient,
     * and attaching a PersistentCookieStore lets cookies saved by earlier requests go out with
     * this one.
     */
    public void load(String userEmail) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("user_email", userEmail);

        // The URL is built from the host, the user controller path and the fixed "user_info/"
        // action, with user_email sent as a POST parameter.
        myClient.post(Config.APP_HOST + Config.CTRL_USER + "user_info/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loading.hide();

                // Decodes the body with the platform default charset.
                String responseStr = new String(response);
                JSONObject object = null;
                try {
                    // If the body is not JSON, the stack trace is printed and the method returns.
                    // The loading indicator is already hidden, so nothing is shown and no dialog
                    // opens.
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // A reply without a "user" key throws here and shows the failure toast instead
                    // of the dialog.
                    String userStr = object.getString("user");
                    mUser = new User(userStr);
                    // Runs only after mUser is assigned, because the dialog header and contact
                    // menu read mUser while they are being built.
                    loadDialog();
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }

            // A transport failure only hides the indicator. Unlike the transaction requests, it
            // shows no toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                loading.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Same user_info lookup as load, but keyed by the transaction's own user email. It then opens
     * the dialog for that particular transaction instead of the current one.
     */
    public void open(Transaction transaction) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("user_email", transaction.getUserEmail());

        myClient.post(Config.APP_HOST + Config.CTRL_USER + "user_info/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loading.hide();

                String responseStr = new String(response);
                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String userStr = object.getString("user");
                    mUser = new User(userStr);
                    // The transaction passed to open is handed on unchanged. Only transactionOpen
                    // uses it, to fetch fresh data.
                    openDialog(transaction);
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                loading.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Builds the order dialog for the current transaction. The overridden onBuildDone wires every
     * view, popup and button against the built dialog and ends by starting transactionLoad.
     */
    private void loadDialog() {
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog)  {
                // Stretches the dialog to fill the window in both directions.
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                // Contact popup, created once per dialog and refilled on every press of the option
                // button.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        // Each menu choice is identified by the string value given when its
                        // MyPopupItem was created, not by its position.
                        String value = myPopupItem.getValue();

                        if (value.equals("opt_sms")) {
                            String userPhone = mUser.getStorePhone();
                            // A store phone field can hold several numbers separated by "/". Only
                            // the first is used. For example, "A/B" splits into ["A","B"] and A is
                            // kept. A value without a slash splits into one element and is kept
                            // whole.
                            String[] phoneArray = userPhone.split("/");
                            if (phoneArray.length > 1) userPhone = phoneArray[0];

                            Intent smsIntent = new Intent();
                            smsIntent.setAction(Intent.ACTION_VIEW);
                            // Opens a messaging activity through a view intent with the SMS MIME
                            // type. The number goes in the "address" extra.
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.putExtra("address", userPhone);
                            mContext.startActivity(smsIntent);
                        }

                        if (value.equals("opt_call")) {
                            String userPhone = mUser.getStorePhone();
                            String[] phoneArray = userPhone.split("/");
                            if (phoneArray.length > 1) userPhone = phoneArray[0];

                            // ACTION_DIAL opens the dialer with the number filled in. It does not
                            // place the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + userPhone));
                            mContext.startActivity(callIntent);
                        }

                        if (value.equals("opt_email")) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            // EXTRA_EMAIL takes an array of recipients, here just the store user's
                            // email. The chooser lets the user pick which app handles the send.
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mUser.getEmail()});
                            mContext.startActivity(Intent.createChooser(emailIntent, "Kirim mail..."));
                        }

                    }
                });

                final ImageButton buttonOption = (ImageButton) dialog.findViewById(R.id.buttonOption);
                buttonOption.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The popup is reused, so it is cleared first. Without this, each press
                        // would add the options again and duplicate them.
                        myPopupOption.clear();

                        // Options are added in the order SMS, email, call. SMS and call appear
                        // only when a store phone exists, and email only when the address passes
                        // isValidEmail. Every item gets id 1, which this listener never reads.
                        if (!TextUtils.isEmpty(mUser.getStorePhone())) {
                            MyPopupItem option = new MyPopupItem(1, "opt_sms", "Kirim SMS");
                            myPopupOption.addMyPopupItem(option);
                        }

                        if (isValidEmail(mUser.getEmail())) {
                            MyPopupItem option = new MyPopupItem(1, "opt_email", "Kirim Email");
                            myPopupOption.addMyPopupItem(option);
                        }

                        if (!TextUtils.isEmpty(mUser.getStorePhone())) {
                            MyPopupItem option = new MyPopupItem(1, "opt_call", "Panggilan Telepon");
                            myPopupOption.addMyPopupItem(option);
                        }

                        myPopupOption.show(v);

                    }
                });

                TextView txtStoreName = (TextView) dialog.findViewById(R.id.txtStoreName);
                // The name is shown in upper case. Each header text view is set as selected, which
                // TextView needs for marquee scrolling when the layout enables it.
                txtStoreName.setText(mUser.getStoreName().toUpperCase());
                txtStoreName.setSelected(true);

                TextView txtStoreAbout = (TextView) dialog.findViewById(R.id.txtStoreAbout);
                txtStoreAbout.setText(mUser.getStoreAbout());
                txtStoreAbout.setSelected(true);
                // The about and address lines collapse entirely when empty. The phone line below
                // stays visible even when blank.
                if (TextUtils.isEmpty(mUser.getStoreAbout())) {
                    txtStoreAbout.setVisibility(View.GONE);
                }

                TextView txtStoreAddress = (TextView) dialog.findViewById(R.id.txtStoreAddress);
                txtStoreAddress.setText(mUser.getStoreAddress());
                txtStoreAddress.setSelected(true);
                if (TextUtils.isEmpty(mUser.getStoreAddress())) {
                    txtStoreAddress.setVisibility(View.GONE);
                }

                TextView txtStorePhone = (TextView) dialog.findViewById(R.id.txtStorePhone);
                txtStorePhone.setText(mUser.getStorePhone());

                // Must be assigned before transactionLoad runs, because its onStart callback uses
                // it immediately.
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Scroll direction callbacks are registered but do nothing.
                listView.setListViewScrollListener(new ListViewListener() {
                    public void onUpScrolling() {

                    }

                    public void onDownScrolling() {

                    }
                });

                // Starts empty. Rows appear only once a server response reaches updateView.
                cartAdapter = new CartAdapter(mContext, R.layout.cart_adapter, new LinkedList<Cart>());
                listView.setAdapter(cartAdapter);

                // Edit and delete popup for a single cart row, refilled each time a row is tapped.
                final MyPopup myPopupCart = new MyPopup(mContext);
                myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String value = myPopupItem.getValue();

                        // actionId is the first constructor argument of the chosen item, which the
                        // row click sets to the tapped list position. That makes it the adapter
                        // index of the cart the menu was opened for.
                        final Cart cart = cartAdapter.getItem(actionId);

                        if (value.equals("cart_edit")) {

                            // The edit form reports the updated transaction and carts, which
                            // replace the list through updateView.
                            new CartEditForm(mContext).open(cart, new CartEditForm.OnEdit() {
                                @Override
                                public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                    updateView(transaction, cartList);
                                }
                            });

                        }

                        if (value.equals("cart_delete")) {
                            Confirm confirm = new Confirm(mContext);
                            // Asks for confirmation with the product name in the message. The
                            // delete request is sent only on yes.
                            confirm.open("Yakin hapus " + cart.getProductName() + " dari daftar belanja?", new Confirm.OnConfirm() {
                                public void onYes() {
                                    cartDelete(cart);
                                }

                                public void onNo() {

                                }
                            });
                        }

                    }
                });

                // Tapping a row offers edit and delete for that row. The row's position is stored
                // in both popup items so the action can find the cart later.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Cart cart = cartAdapter.getItem(position);

                        // Rows typed "JUMLAH" are the total row that updateView adds itself. They
                        // get no menu because they stand for no server cart.
                        if (!cart.getType().equals("JUMLAH")) {

                            myPopupCart.clear();
                            MyPopupItem optionEdit = new MyPopupItem(position, "cart_edit", "Edit");
                            myPopupCart.addMyPopupItem(optionEdit);

                            MyPopupItem optionDelete = new MyPopupItem(position, "cart_delete", "Hapus");
                            myPopupCart.addMyPopupItem(optionDelete);

                            myPopupCart.show(view);

                        }

                    }
                });

                // The neutral "ALAMAT" button opens the shipping form on the current transaction.
                // Its result is shown through updateView.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ShippingForm(mContext).edit(mTransaction, new ShippingForm.OnShipping() {
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Sending is offered only when the transaction value is above zero. A
                        // value of zero or less shows a toast instead.
                        if (mTransaction.getValue() > 0) {

                            Confirm confirm = new Confirm(mContext);
                            confirm.open("Yakin ingin mengirim pesanan ke pedagang?", new Confirm.OnConfirm() {
                                public void onYes() {
                                    // The dialog closes only through the OnSend callback, so a
                                    // reply without status "OK" leaves it open.
                                    transactionSend(new OnSend() {
                                        public void onSucess() {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                public void onNo() {

                                }
                            });

                        } else {
                            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                    /* MAIN PROCESS */
                transactionLoad();

            }
        };

        // The labels go on the buttons whose click listeners are set in onBuildDone. The content
        // layout must contain every view id looked up above.
        builder.positiveAction("KIRIM PESANAN");
        builder.neutralAction("ALAMAT");
        builder.contentView(R.layout.transaction_order_form);

        // A new Dialog is built for each call, so each dialog gets its own popups and adapter. The
        // fields cartAdapter and progressView always point at the most recently built one.
        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Same dialog as loadDialog with two differences. The contact menu adds a map option, and the
     * data comes from transactionOpen for the given transaction rather than from the user's
     * current one.
     */
    private void openDialog(Transaction transaction) {

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog)  {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String value = myPopupItem.getValue();

                        if (value.equals("opt_sms")) {
                            String userPhone = mUser.getStorePhone();
                            String[] phoneArray = userPhone.split("/");
                            // Keeps only the first "/"-separated number, as in the SMS and call
                            // handling of loadDialog.
                            if (phoneArray.length > 1) userPhone = phoneArray[0];

                            Intent smsIntent = new Intent();
                            smsIntent.setAction(Intent.ACTION_VIEW);
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.putExtra("address", userPhone);
                            mContext.startActivity(smsIntent);
                        }

                        if (value.equals("opt_call")) {
                            String userPhone = mUser.getStorePhone();
                            String[] phoneArray = userPhone.split("/");
                            if (phoneArray.length > 1) userPhone = phoneArray[0];

                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + userPhone));
                            mContext.startActivity(callIntent);
                        }

                        if (value.equals("opt_email")) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mUser.getEmail()});
                            mContext.startActivity(Intent.createChooser(emailIntent, "Kirim mail..."));
                        }

                        if (value.equals("opt_location")) {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                            // Builds a geo URI of the form "geo:latitude,longitude" from the
                            // store's map fields for a map app to open.
                            mapIntent.setData(Uri.parse("geo:" + mUser.getStoreMapLatitude() + "," + mUser.getStoreMapLongitude()));
                            mContext.startActivity(mapIntent);
                        }

                    }
                });

                final ImageButton buttonOption = (ImageButton) dialog.findViewById(R.id.buttonOption);
                buttonOption.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        myPopupOption.clear();

                        if (!TextUtils.isEmpty(mUser.getStorePhone())) {
                            MyPopupItem option = new MyPopupItem(1, "opt_sms", "Kirim SMS");
                            myPopupOption.addMyPopupItem(option);
                        }

                        if (isValidEmail(mUser.getEmail())) {
                            MyPopupItem option = new MyPopupItem(1, "opt_email", "Kirim Email");
                            myPopupOption.addMyPopupItem(option);
                        }

                        if (!TextUtils.isEmpty(mUser.getStorePhone())) {
                            MyPopupItem option = new MyPopupItem(1, "opt_call", "Panggilan Telepon");
                            myPopupOption.addMyPopupItem(option);
                        }

                        // The map option is added only when StringFunc.toInt of the store
                        // longitude is above zero.
                        if (StringFunc.toInt(mUser.getStoreMapLongitude()) > 0) {
                            MyPopupItem option = new MyPopupItem(1, "opt_location", "Lihat Lokasi Peta");
                            myPopupOption.addMyPopupItem(option);
                        }

                        myPopupOption.show(v);

                    }
                });

                TextView txtStoreName = (TextView) dialog.findViewById(R.id.txtStoreName);
                txtStoreName.setText(mUser.getStoreName().toUpperCase());
                txtStoreName.setSelected(true);

                TextView txtStoreAbout = (TextView) dialog.findViewById(R.id.txtStoreAbout);
                txtStoreAbout.setText(mUser.getStoreAbout());
                txtStoreAbout.setSelected(true);
                if (TextUtils.isEmpty(mUser.getStoreAbout())) {
                    txtStoreAbout.setVisibility(View.GONE);
                }

                TextView txtStoreAddress = (TextView) dialog.findViewById(R.id.txtStoreAddress);
                txtStoreAddress.setText(mUser.getStoreAddress());
                txtStoreAddress.setSelected(true);
                if (TextUtils.isEmpty(mUser.getStoreAddress())) {
                    txtStoreAddress.setVisibility(View.GONE);
                }

                TextView txtStorePhone = (TextView) dialog.findViewById(R.id.txtStorePhone);
                txtStorePhone.setText(mUser.getStorePhone());

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    public void onUpScrolling() {

                    }

                    public void onDownScrolling() {

                    }
                });

                cartAdapter = new CartAdapter(mContext, R.layout.cart_adapter, new LinkedList<Cart>());
                listView.setAdapter(cartAdapter);

                final MyPopup myPopupCart = new MyPopup(mContext);
                myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String value = myPopupItem.getValue();

                        // actionId carries the tapped row position, as in loadDialog.
                        final Cart cart = cartAdapter.getItem(actionId);

                        if (value.equals("cart_edit")) {

                            new CartEditForm(mContext).open(cart, new CartEditForm.OnEdit() {
                                @Override
                                public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                    updateView(transaction, cartList);
                                }
                            });

                        }

                        if (value.equals("cart_delete")) {
                            Confirm confirm = new Confirm(mContext);
                            confirm.open("Yakin hapus " + cart.getProductName() + " dari daftar belanja?", new Confirm.OnConfirm() {
                                public void onYes() {
                                    cartDelete(cart);
                                }

                                public void onNo() {

                                }
                            });
                        }

                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Cart cart = cartAdapter.getItem(position);

                        // The "JUMLAH" total row gets no edit or delete menu.
                        if (!cart.getType().equals("JUMLAH")) {

                            myPopupCart.clear();
                            MyPopupItem optionEdit = new MyPopupItem(position, "cart_edit", "Edit");
                            myPopupCart.addMyPopupItem(optionEdit);

                            MyPopupItem optionDelete = new MyPopupItem(position, "cart_delete", "Hapus");
                            myPopupCart.addMyPopupItem(optionDelete);

                            myPopupCart.show(view);

                        }

                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the shipping form with whatever transaction is current when the
                        // button is pressed, not the one passed to openDialog.
                        new ShippingForm(mContext).edit(mTransaction, new ShippingForm.OnShipping() {
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Uses the transaction loaded into mTransaction, so the value check
                        // reflects the latest server data.
                        if (mTransaction.getValue() > 0) {

                            Confirm confirm = new Confirm(mContext);
                            confirm.open("Yakin ingin mengirim pesanan ke pedagang?", new Confirm.OnConfirm() {
                                public void onYes() {
                                    transactionSend(new OnSend() {
                                        public void onSucess() {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                public void onNo() {

                                }
                            });

                        } else {
                            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                    /* MAIN PROCESS */
                transactionOpen(transaction);

            }
        };

        builder.positiveAction("KIRIM PESANAN");
        builder.neutralAction("ALAMAT");
        builder.contentView(R.layout.transaction_order_form);

        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Replaces the stored transaction and carts, then rebuilds the list. Each cart is added in
     * order, and each cart's amount is combined into totalAmount through StringFunc.diTambah. A
     * synthetic "JUMLAH" row goes last, carrying the combined amount and the transaction's value.
     * An empty list still produces that row, with amount 0.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {

        mTransaction = transaction;
        mCartList = cartList;

        // Clearing first makes each call a full replacement, so rows from an earlier response
        // never remain.
        cartAdapter.clear();

        double totalAmount = 0;
        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            cartAdapter.add(cart);
            totalAmount = StringFunc.diTambah(totalAmount, cart.getAmount());
        }

        Cart cartTotal = new Cart();
        // Type and product name are both set to "JUMLAH". The row click handlers check the type to
        // exclude this row from editing.
        cartTotal.setType("JUMLAH");
        cartTotal.setProductName("JUMLAH");
        cartTotal.setAmount(totalAmount);
        // The total row's value comes from the transaction, not from the carts.
        cartTotal.setValue(mTransaction.getValue());
        cartAdapter.add(cartTotal);

    }

    /**
     * Fetches the transaction and carts for mUser's email. mUser must already hold the reply from
     * load.
     */
    private void transactionLoad() {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("user_email", mUser.getEmail());

        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // progressView must be non-null here, which holds only after onBuildDone has
                // assigned it.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Both "transaction" and "carts" arrive as strings and are parsed in turn. If
                    // either is missing or malformed, the failure toast appears and the list is
                    // left as it was.
                    String transactionInfoStr = responseJson.getString("transaction");
                    Transaction transaction = new Transaction(transactionInfoStr);

                    String cartArrayStr = responseJson.getString("carts");
                    JSONArray cartArray = new JSONArray(cartArrayStr);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    // An empty array skips the loop and gives an empty list, so updateView shows
                    // only the total row.
                    if (cartArray.length() > 0) {

                        for (int i = 0; i < cartArray.length(); i++) {
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);
                            cartList.add(cart);
                        }
                    }

                    updateView(transaction, cartList);
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Fetches one transaction by its uxid and user email. It parses the reply like
     * transactionLoad, but a missing or malformed key leaves the view unchanged and shows no
     * toast.
     */
    private void transactionOpen(Transaction transaction) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Both parameters come from the transaction given to open, not from mUser.
        params.put("transaction_uxid", transaction.getUxid());
        params.put("transaction_user_email", transaction.getUserEmail());

        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_open/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String transactionInfoStr = responseJson.getString("transaction");
                    Transaction transaction = new Transaction(transactionInfoStr);

                    String cartArrayStr = responseJson.getString("carts");
                    JSONArray cartArray = new JSONArray(cartArrayStr);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartArray.length() > 0) {

                        for (int i = 0; i < cartArray.length(); i++) {
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);
                            cartList.add(cart);
                        }
                    }

                    updateView(transaction, cartList);
                } catch (JSONException e) {}

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts the current transaction uxid with mUser's email and reads the reply in three
     * independent steps: refresh the list, toast the server message, and call onSend when status
     * is "OK". Each step has its own try block, so a missing key skips only that step. For
     * example, a reply with status "OK" and a message but no "carts" shows the message and closes
     * the dialog without refreshing the list.
     */
    private void transactionSend(final OnSend onSend) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", mTransaction.getUxid());
        params.put("transaction_user_email", mUser.getEmail());

        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_send/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The progress view is hidden before parsing so it never stays visible after a
                // reply.
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String transactionInfoStr = responseJson.getString("transaction");
                    Transaction transaction = new Transaction(transactionInfoStr);

                    String cartArrayStr = responseJson.getString("carts");
                    JSONArray cartArray = new JSONArray(cartArrayStr);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartArray.length() > 0) {

                        for (int i = 0; i < cartArray.length(); i++) {
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);
                            cartList.add(cart);
                        }
                    }

                    // The list is refreshed before the status check. If the dialog stays open, it
                    // shows the post-send state.
                    updateView(transaction, cartList);
                } catch (JSONException e) {}

                try {
                    // The toast text is the server's own "message" field, shown as received.
                    String message = responseJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {}

                try {
                    String status = responseJson.getString("status");
                    // Only the exact string "OK" counts as success. Any other status, or a missing
                    // key, leaves the dialog open.
                    if (status.equals("OK")) onSend.onSucess();
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Deletes one cart by its uxid. The reply carries the updated transaction and carts, which
     * replace the list through updateView. A malformed reply leaves the list unchanged and shows
     * no toast.
     */
    private void cartDelete(Cart cart) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Only the cart uxid is sent, and the request reuses the persistent cookie store like the
        // others.
        params.put("cart_uxid", cart.getUxid());

        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "cart_delete/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String transactionInfoStr = responseJson.getString("transaction");
                    Transaction transaction = new Transaction(transactionInfoStr);

                    String cartArrayStr = responseJson.getString("carts");
                    JSONArray cartArray = new JSONArray(cartArrayStr);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartArray.length() > 0) {

                        for (int i = 0; i < cartArray.length(); i++) {
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);
                            cartList.add(cart);
                        }
                    }

                    // The server's recalculated carts replace the list, so the deleted row
                    // disappears only if the server omits it from the reply.
                    updateView(transaction, cartList);
                } catch (JSONException e) {}

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Returns false for null or empty input, since TextUtils.isEmpty covers both. Otherwise the
     * whole sequence must match Android's built-in EMAIL_ADDRESS pattern. A partial match such as
     * an address followed by extra text returns false.
     */
    private static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
