/*
 * Shows a dialog for editing the signed-in account's profile, pre-filled from login details cached
 * in app settings under "login_detail", and posts the edited values to the account update
 * endpoint. open() parses the cached details, builds the dialog and wires its save button to an
 * asynchronous request. The response handler writes the returned login details back under the same
 * settings key, toasts any server message and closes the dialog when the status is "OK". The
 * onProcess flag is shared by the save handler and the request callbacks so that only one save
 * request runs at a time.
 */
package com.melnetor.app.toko.online.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilEditForm {
    /**
     * Context used for the settings, the loading indicator, the cookie store, toasts and building
     * the dialog.
     */
    Context mContext;
    Loading loading;
    /**
     * Set when a save request is sent and cleared on success, on failure or when the loading
     * indicator is dismissed; while it is set, further save taps are ignored.
     */
    boolean onProcess;
    AppSettings appSettings;
    /**
     * Holds the details shown in the form. open() replaces it only when settings hold a value
     * other than "false", so otherwise it keeps its previous content, which on first use is the
     * instance created here.
     */
    LoginDetail loginDetail = new LoginDetail();

    public ProfilEditForm(Context context) {
        this.onProcess = false;

        mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Clearing onProcess here lets a new dialog send a request even if an earlier dialog left the
     * flag set.
     */
    public void open() {
        onProcess = false;
        // "false" is both the default for a missing key and the value stored when the server
        // returns no login details, so both cases skip parsing.
        String loginDetailStr = appSettings.getString("login_detail", "false");

        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each field is looked up in the dialog's content layout and filled from the
                // cached details; the final locals are read later by the save handler when it
                // builds the request.
                String configAccountRealname = loginDetail.getAccountRealname();
                final EditText edtAccountRealname = (EditText) dialog.findViewById(R.id.edtAccountRealname);
                edtAccountRealname.setText(configAccountRealname);

                String configAccountPhone = loginDetail.getAccountPhone();
                final EditText edtAccountPhone = (EditText) dialog.findViewById(R.id.edtAccountPhone);
                edtAccountPhone.setText(configAccountPhone);

                String configAccountCompany = loginDetail.getAccountCompany();
                final EditText edtAccountCompany = (EditText) dialog.findViewById(R.id.edtAccountCompany);
                edtAccountCompany.setText(configAccountCompany);

                String configAccountAddress1 = loginDetail.getAccountAddress1();
                final EditText edtAccountAddress1 = (EditText) dialog.findViewById(R.id.edtAccountAddress1);
                edtAccountAddress1.setText(configAccountAddress1);

                String configAccountAddress2 = loginDetail.getAccountAddress2();
                final EditText edtAccountAddress2 = (EditText) dialog.findViewById(R.id.edtAccountAddress2);
                edtAccountAddress2.setText(configAccountAddress2);

                String configAccountAddress3 = loginDetail.getAccountAddress3();
                final EditText edtAccountAddress3 = (EditText) dialog.findViewById(R.id.edtAccountAddress3);
                edtAccountAddress3.setText(configAccountAddress3);

                String configAccountAddress4 = loginDetail.getAccountAddress4();
                final EditText edtAccountAddress4 = (EditText) dialog.findViewById(R.id.edtAccountAddress4);
                edtAccountAddress4.setText(configAccountAddress4);

                String configAccountAddress5 = loginDetail.getAccountAddress5();
                final EditText edtAccountAddress5 = (EditText) dialog.findViewById(R.id.edtAccountAddress5);
                edtAccountAddress5.setText(configAccountAddress5);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A tap while a request is in flight does nothing. The form values are
                        // read only when a request is actually sent.
                        if (!onProcess) {
                            onProcess = true;

                            // A new client is made per tap; its persistent cookie store supplies
                            // cookies kept from earlier requests made with such a store.
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            final PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            // All eight values are trimmed, so a field holding only spaces is sent
                            // as an empty string.
                            RequestParams params = new RequestParams();
                            params.put("account_realname", edtAccountRealname.getText().toString().trim());
                            params.put("account_phone", edtAccountPhone.getText().toString().trim());
                            params.put("account_company", edtAccountCompany.getText().toString().trim());
                            params.put("account_address1", edtAccountAddress1.getText().toString().trim());
                            params.put("account_address2", edtAccountAddress2.getText().toString().trim());
                            params.put("account_address3", edtAccountAddress3.getText().toString().trim());
                            params.put("account_address4", edtAccountAddress4.getText().toString().trim());
                            params.put("account_address5", edtAccountAddress5.getText().toString().trim());

                            // The URL is the app host, then the account controller path, then
                            // "account_update/"; the handler's callbacks run later, after this
                            // call returns.
                            myClient.post(Config.APP_HOST + Config.CTRL_ACCOUNT + "account_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            // Dismissing the loading indicator acts as a cancel:
                                            // it clears the guard and aborts every request on this
                                            // client, interrupting one that is running.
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

                                    String responseStr = new String(response);

                                    JSONObject responseJson;
                                    // A body that is not JSON is only logged. The guard is already
                                    // cleared and the dialog stays open with no toast, so the user
                                    // can tap save again.
                                    try {
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    String message;

                                    // Each of the three keys is read in its own try block, so a
                                    // missing key skips only its own step; for example
                                    // {"status":"OK"} with no other keys closes the dialog without
                                    // a toast and leaves the stored details unchanged.
                                    try {
                                        String login_detail = responseJson.getString("login_detail");

                                        // A value other than "false" is parsed and re-serialised
                                        // through LoginDetail before storing. The local shadows
                                        // the field, so the field is left as it was and the next
                                        // open() reads the new value from settings.
                                        if (!login_detail.equals("false")) {
                                            LoginDetail loginDetail = new LoginDetail(login_detail);

                                            appSettings.saveString("login_detail", loginDetail.getString());
                                        } else {
                                            // After this, open() skips parsing and the form shows
                                            // whatever the field already holds.
                                            appSettings.saveString("login_detail", "false");
                                        }

                                    } catch (JSONException e) {

                                    }

                                    try {
                                        message = responseJson.getString("message");

                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {

                                    }

                                    try {
                                        String status = responseJson.getString("status");

                                        // Only an exact "OK" closes the dialog; any other status
                                        // leaves the form open with the entered values for another
                                        // attempt.
                                        if (status.equals("OK")) {
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) {

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // called when the request fails

                                    onProcess = false;
                                    loading.hide();

                                    // Network or HTTP errors clear the guard and keep the dialog
                                    // open, showing a fixed retry message.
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
                        // Cancel closes the dialog without sending anything and leaves onProcess
                        // as it is; the next open() resets it.
                        dialog.dismiss();
                    }
                });
            }
        };

        // The content layout supplies the fields looked up by id in onBuildDone.
        builder.title("Edit Profil")
                .positiveAction("SIMPAN")
                .negativeAction("BATAL")
                .contentView(R.layout.profil_edit_form);

        builder.build(mContext).show();
    }
}
