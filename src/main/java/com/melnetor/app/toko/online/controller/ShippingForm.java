/*
 * Shows a dialog for editing a transaction's shipping address and posts it to the transaction
 * shipping endpoint. The server's updated transaction and cart list go to a caller-supplied
 * OnShipping callback. edit() keeps a reference to the caller's Transaction and fills the form
 * from it; on save it copies the trimmed form values back into that object before sending them.
 * The response handler parses a "transaction" value and a "carts" array, calls the callback and
 * only then closes the dialog. The buttons and the request callbacks share the onProcess flag, so
 * only one save request is in flight, and a clear button empties the fields without touching the
 * transaction.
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
import com.norritec.mymaterial.widget.EditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingForm {
    Context mContext;
    Loading loading;
    /**
     * Set when a shipping request is sent. It is cleared on success, on failure, on loading
     * dismissal, by the close button and at the start of edit().
     */
    boolean onProcess;

    /**
     * After edit() this refers to the caller's Transaction itself rather than a copy, so the save
     * handler's setters act on the caller's object.
     */
    Transaction mTransaction = new Transaction();

    /**
     * Receives the parsed result of a successful save. It is called before the dialog is
     * dismissed.
     */
    public interface OnShipping {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    public ShippingForm(Context context) {
        this.onProcess = false;

        mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Each call builds and shows a new dialog; the transaction must be non-null because
     * onBuildDone reads its getters at once.
     */
    public void edit(Transaction transaction, final OnShipping onShipping) {
        onProcess = false;
        mTransaction = transaction;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each field is filled from the transaction's matching shipping getter; the final
                // locals are reused below by the save, clear and focus code.
                final EditText edtTransactionShippingRealname = (EditText) dialog.findViewById(R.id.edtTransactionShippingRealname);
                edtTransactionShippingRealname.setText(mTransaction.getShippingRealname());

                final EditText edtTransactionShippingPhone = (EditText) dialog.findViewById(R.id.edtTransactionShippingPhone);
                edtTransactionShippingPhone.setText(mTransaction.getShippingPhone());

                final EditText edtTransactionShippingCompany = (EditText) dialog.findViewById(R.id.edtTransactionShippingCompany);
                edtTransactionShippingCompany.setText(mTransaction.getShippingCompany());

                final EditText edtTransactionShippingEmail = (EditText) dialog.findViewById(R.id.edtTransactionShippingEmail);
                edtTransactionShippingEmail.setText(mTransaction.getShippingEmail());

                final EditText edtTransactionShippingAddress1 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress1);
                edtTransactionShippingAddress1.setText(mTransaction.getShippingAddress1());

                final EditText edtTransactionShippingAddress2 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress2);
                edtTransactionShippingAddress2.setText(mTransaction.getShippingAddress2());

                final EditText edtTransactionShippingAddress3 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress3);
                edtTransactionShippingAddress3.setText(mTransaction.getShippingAddress3());

                final EditText edtTransactionShippingAddress4 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress4);
                edtTransactionShippingAddress4.setText(mTransaction.getShippingAddress4());

                final EditText edtTransactionShippingAddress5 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress5);
                edtTransactionShippingAddress5.setText(mTransaction.getShippingAddress5());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The form values are written into the transaction before the guard check,
                        // so a tap that sends nothing because a request is running still updates
                        // the caller's object.
                        mTransaction.setShippingRealname(edtTransactionShippingRealname.getText().toString().trim());
                        mTransaction.setShippingPhone(edtTransactionShippingPhone.getText().toString().trim());
                        mTransaction.setShippingCompany(edtTransactionShippingCompany.getText().toString().trim());
                        mTransaction.setShippingEmail(edtTransactionShippingEmail.getText().toString().trim());
                        mTransaction.setShippingAddress1(edtTransactionShippingAddress1.getText().toString().trim());
                        mTransaction.setShippingAddress2(edtTransactionShippingAddress2.getText().toString().trim());
                        mTransaction.setShippingAddress3(edtTransactionShippingAddress3.getText().toString().trim());
                        mTransaction.setShippingAddress4(edtTransactionShippingAddress4.getText().toString().trim());
                        mTransaction.setShippingAddress5(edtTransactionShippingAddress5.getText().toString().trim());

                        // Only one request at a time; until the guard clears, further taps send
                        // nothing.
                        if (!onProcess) {
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            final PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            // The transaction's uxid selects the record on the server. The other
                            // nine values come from the fields just copied, so they are already
                            // trimmed.
                            RequestParams params = new RequestParams();
                            params.put("shipping_transaction_uxid", mTransaction.getUxid());
                            params.put("shipping_realname", mTransaction.getShippingRealname());
                            params.put("shipping_email", mTransaction.getShippingEmail());
                            params.put("shipping_company", mTransaction.getShippingCompany());
                            params.put("shipping_phone", mTransaction.getShippingPhone());
                            params.put("shipping_address1", mTransaction.getShippingAddress1());
                            params.put("shipping_address2", mTransaction.getShippingAddress2());
                            params.put("shipping_address3", mTransaction.getShippingAddress3());
                            params.put("shipping_address4", mTransaction.getShippingAddress4());
                            params.put("shipping_address5", mTransaction.getShippingAddress5());

                            // The URL is the app host, then the transaction controller path, then
                            // "transaction_shipping/"; the callbacks below run later, after this
                            // call returns.
                            myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_shipping/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            // Dismissing the loading indicator cancels the save:
                                            // it clears the guard and aborts every request on this
                                            // client, interrupting one in progress.
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // called when the request succeeds

                                    onProcess = false;
                                    // The guard is cleared before parsing, so a malformed response
                                    // still lets the user retry.
                                    loading.hide();

                                    String responseStr = new String(response);

                                    JSONObject responseJson;
                                    // A body that is not JSON shows the connection-failed toast
                                    // and keeps the dialog open.
                                    try {
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    try {
                                        // The "transaction" value is read as text and handed to
                                        // the Transaction constructor. A missing key, or a "carts"
                                        // value that is not a JSON array, throws JSONException and
                                        // lands in the catch below.
                                        String transactionInfoStr = responseJson.getString("transaction");
                                        Transaction transaction = new Transaction(transactionInfoStr);

                                        String cartArrayStr = responseJson.getString("carts");
                                        JSONArray cartArray = new JSONArray(cartArrayStr);
                                        LinkedList<Cart> cartList = new LinkedList<Cart>();

                                        // An empty array still yields a list passed to the
                                        // callback; for example "carts":[] calls onResponse with
                                        // an empty list and then closes the dialog.
                                        if (cartArray.length() > 0) {
                                            for (int i=0; i<cartArray.length(); i++) {
                                                // Each element is read as text and parsed by Cart;
                                                // the list keeps the array's order.
                                                String cartStr = cartArray.getString(i);

                                                Cart cart = new Cart(cartStr);
                                                cartList.add(cart);
                                            }
                                        }

                                        // If any parsing step fails, the callback is skipped, a
                                        // toast is shown and the dialog stays open.
                                        onShipping.onResponse(transaction, cartList);
                                    } catch (JSONException e) {
                                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // Reached only when both keys parsed and the callback has
                                    // returned.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // called when the request fails
                                    onProcess = false;
                                    // Request failures clear the guard and hide the indicator
                                    // without a message; the dialog stays open with the entered
                                    // values.
                                    loading.hide();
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
                        // Closing clears the guard but does not cancel a request already sent;
                        // that request's handler still runs when it completes.
                        onProcess = false;
                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the fields are emptied; the transaction keeps its old values until
                        // save copies the empty fields into it.
                        edtTransactionShippingRealname.setText("");
                        edtTransactionShippingPhone.setText("");
                        edtTransactionShippingCompany.setText("");
                        edtTransactionShippingEmail.setText("");
                        edtTransactionShippingAddress1.setText("");
                        edtTransactionShippingAddress2.setText("");
                        edtTransactionShippingAddress3.setText("");
                        edtTransactionShippingAddress4.setText("");
                        edtTransactionShippingAddress5.setText("");
                    }
                });

                // The name field gets focus with its text selected, so typing replaces the whole
                // value.
                edtTransactionShippingRealname.setSelectAllOnFocus(true);
                edtTransactionShippingRealname.requestFocus();
            }
        };

        // The neutral button is the clear action; the content layout supplies the fields looked up
        // by id in onBuildDone.
        builder.title("Alamat Pengiriman")
                .positiveAction("SIMPAN")
                .negativeAction("TUTUP")
                .neutralAction("BERSIHKAN")
                .contentView(R.layout.shipping_form);

        builder.build(mContext).show();
    }
}
