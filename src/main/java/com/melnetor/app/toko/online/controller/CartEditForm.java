/*
 * Edits one cart line in a dialog: the user changes the amount and note, and saving posts them to
 * the cart_update endpoint, then turns the reply into a Transaction and a list of Cart objects for
 * the caller's OnEdit callback. The dialog is a SimpleDialog built from the cart_edit_form layout.
 * Its widgets are wired in onBuildDone, which Dialog.Builder.build calls once the action buttons
 * exist. The onProcess flag, shared by the save handler, the request callbacks and the cancel
 * button, stops a second save from starting while one request is in flight.
 */
package com.melnetor.app.toko.online.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.Cart;
import com.melnetor.app.toko.online.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.TextView;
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

public class CartEditForm {
    Context mContext;
    Loading loading;
    /**
     * True from a save click until the request succeeds or fails, its loading view is dismissed,
     * or the dialog is cancelled.
     */
    boolean onProcess;

    public interface OnEdit {
        void onResponse(Transaction transaction, LinkedList<Cart> carts);
    }

    public CartEditForm(Context context) {
        this.onProcess = false;

        mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Each open starts with the flag cleared, so a value left over from an earlier dialog on this
     * object cannot block saving.
     */
    public void open(final Cart cart, final OnEdit onEdit) {
        onProcess = false;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtCartProductName = (TextView) dialog.findViewById(R.id.txtCartProductName);
                txtCartProductName.setText(cart.getProductName());

                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // The watcher is attached before the text is set, so the starting amount passes
                // through it as well.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(StringFunc.toStr(cart.getAmount(), 2));

                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(cart.getNote());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps while a request is running are ignored.
                        if (!onProcess) {
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            // Cookies persisted by earlier requests in this context are sent with
                            // the request, and any set in the reply are kept.
                            final PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", cart.getUxid());
                            // The formatted text is parsed back to a double and sent in Java's
                            // decimal form, for example a value of 2 becomes "2.0".
                            params.put("cart_amount", String.valueOf(StringFunc.strUSDToDbl(edtCartAmount.getText().toString())));
                            params.put("cart_note", edtCartNote.getText().toString().trim());

                            myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "cart_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loading.show(new Loading.OnLoading() {
                                        // Dismissing the loading view clears the flag and cancels
                                        // every request of this client, interrupting one that is
                                        // running.
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // called when the request succeeds

                                    onProcess = false;
                                    loading.hide();

                                    // The body is decoded with the platform default charset.
                                    String responseStr = new String(response);

                                    JSONObject responseJson;
                                    try {
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A reply that is not JSON closes the dialog without
                                        // calling back.
                                        dialog.dismiss();
                                        return;
                                    }

                                    // Any status other than OK shows the server's message and
                                    // leaves the dialog open, so the user can change the values
                                    // and save again.
                                    if (!responseJson.optString("status").equals("OK")) {
                                        Toast.makeText(mContext, responseJson.optString("message"), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    try {
                                        String transactionInfoStr = responseJson.getString("transaction");
                                        Transaction transaction = new Transaction(transactionInfoStr);

                                        String cartArrayStr = responseJson.getString("carts");
                                        JSONArray cartArray = new JSONArray(cartArrayStr);
                                        LinkedList<Cart> cartList = new LinkedList<Cart>();

                                        // Each array element is read as a string and parsed by the
                                        // Cart constructor; an empty array gives an empty list.
                                        if (cartArray.length() > 0) {
                                            for (int i=0; i<cartArray.length(); i++) {
                                                String cartStr = cartArray.getString(i);

                                                Cart cartItem = new Cart(cartStr);
                                                cartList.add(cartItem);
                                            }
                                        }

                                        // If reading transaction or carts throws, the callback is
                                        // skipped but the dialog is still closed below.
                                        onEdit.onResponse(transaction, cartList);
                                    } catch (JSONException e) {
                                    }

                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // called when the request fails
                                    onProcess = false;
                                    loading.hide();
                                    // On a failed request the dialog stays open with the values
                                    // entered, and a fixed message is toasted.
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }
                            });
                        }
                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProcess = false;
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets the user type a new amount over the old one straight
                // away.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };

        builder.title("Ubah Keranjang")
                .positiveAction("SIMPAN")
                .negativeAction("BATAL")
                .contentView(R.layout.cart_edit_form);

        builder.build(mContext).show();
    }
}
