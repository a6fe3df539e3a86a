/*
 * Shows a password-reset dialog in which the user picks one of the device's account email
 * addresses and posts it to the lost-password endpoint. The chosen address is held in
 * mEmailAddress: the picker button updates it, the reset button reads it, and it starts as the
 * first listed address. As in the login form, onProcess stops a second request while one is
 * pending. The flag is cleared by the response handlers or by dismissing the loading indicator.
 * The dialog closes on any JSON response, showing the server's message if there is one, and stays
 * open on a network failure or an unparseable body.
 */
package com.melnetor.app.toko.online.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.myutils.UserEmailFetcher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class LostPasswordForm {
    Context mContext;
    Loading loading;

    /**
     * True while a reset request is pending; cleared by open, by both response handlers and by
     * dismissing the loading indicator.
     */
    boolean onProcess = false;

    /**
     * Kept on the instance, so a second open() on the same object keeps the previous pick instead
     * of resetting to the first address.
     */
    String mEmailAddress = "";

    public LostPasswordForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
    }

    public interface OnSignup{
        void onSuccess(LoginDetail loginDetail);
        void onCancel();
    }

    public void open(){
        // Reset so that a flag left set by an earlier dialog on this instance cannot block the
        // reset button.
        onProcess = false;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // Offer the device's accounts as selectable email addresses
                LinkedList<String> emailList = UserEmailFetcher.getEmails(mContext);
                final ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // The first address fills mEmailAddress only when nothing is chosen yet. With no
                // accounts, both the list and the address stay empty.
                for(int i = 0 ; i<emailList.size(); i++) {
                    final String emailAddress = emailList.get(i);
                    if (TextUtils.isEmpty(mEmailAddress)) {
                        mEmailAddress = emailAddress;
                    }
                    listViewAdapter.add(
                            new ListViewItem.Builder(mContext)
                                    .value(emailAddress)
                                    .title(emailAddress)
                                    .build()
                    );
                }

                final Button buttonEmail = (Button) dialog.findViewById(R.id.buttonEmail);
                // With no address, the button keeps the text from its layout.
                if (!TextUtils.isEmpty(mEmailAddress)) {
                    buttonEmail.setText(mEmailAddress);
                }
                buttonEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Select select = new Select(mContext);
                        // The picker opens with the current address preselected; choosing an item
                        // updates both the field and the button label.
                        select.open(mEmailAddress, listViewAdapter, new Select.OnDialogSelect() {
                            @Override
                            public void onSelect(ListViewItem listViewItem) {
                                mEmailAddress = listViewItem.getValue().toString();
                                buttonEmail.setText(mEmailAddress);
                            }
                        });
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no device accounts and no pick, this is the empty string and an
                        // empty email is posted.
                        final String edtEmailText = mEmailAddress.trim();
                        if(onProcess == false) {
                            onProcess = true;
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();
                            params.put("email", edtEmailText);
                            myClient.post(Config.APP_HOST + Config.CTRL_ACCOUNT + "account_lost/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading indicator clears the flag and cancels
                                    // the in-flight request, allowing another reset tap.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    onProcess = false;
                                    loading.hide();
                                    String responseStr = new String(response);
                                    // Logs the raw body at error level under the tag "ERROR" on
                                    // every successful response.
                                    Log.e("ERROR",responseStr);
                                    try {
                                        // Any body that parses as JSON counts as done: the
                                        // optional message is shown and the dialog closes,
                                        // whatever the message says.
                                        JSONObject responseJson = new JSONObject(responseStr);
                                        try {
                                            String message = responseJson.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {}

                                        dialog.dismiss();
                                    }
                                    catch (JSONException e) {
                                        // The body was not JSON, so the dialog stays open and the
                                        // user can retry.
                                        e.printStackTrace();
                                        Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi",Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // Clears the guard and hides the loading indicator so the
                                    // reset button works again after the toast.
                                    onProcess = false;
                                    loading.hide();
                                    Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi",Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }
                            });
                        }
                    }
                });

                // A plain dismiss; nothing is reported back, since open() takes no callback.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
        };

        // Positive sends the reset and negative closes; the layout must contain buttonEmail for
        // the picker above.
        builder.title("Lupa Password ?")
                .positiveAction("RESET")
                .negativeAction("BATAL")
                .contentView(R.layout.lost_password_form);
        Dialog simpleDialog = builder.build(mContext);
        simpleDialog.show();
    }
}
