/*
 * Shows a modal sign-up dialog that collects email, password and real name, posts them to the
 * account_signup endpoint and reports the outcome through an OnSignup callback. open() builds the
 * dialog, and its onBuildDone prefills the email from addresses found on the device, wires the OK
 * button to the HTTP request and wires the cancel paths to onCancel. The onProcess flag is shared
 * by the click handler, the response callbacks and the loading callback; while a request is
 * outstanding it makes further OK presses do nothing. A response carrying a login_detail saves it
 * in AppSettings, passes it to onSuccess and closes the dialog, and an OK status also saves the
 * entered email and password.
 */
package com.melnetor.app.toko.online.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.UserEmailFetcher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpForm {

    Context mContext;
    AppSettings appSettings;
    Loading loading;

    /**
     * Set when OK starts a request and cleared on success, on failure or when the loading
     * indicator is dismissed; while it is true, OK presses are ignored.
     */
    boolean onProcess = false;
    /**
     * Current email shown on the picker button and passed to Select as the preselected value; an
     * empty string means no address is known.
     */
    String mEmailAddress = "";

    /**
     * onSuccess receives the parsed login detail before the dialog is dismissed; onCancel fires
     * from the negative button or from the dialog's cancel listener.
     */
    public interface OnSignup {
        void onSuccess(LoginDetail mLoginDetail);
        void onCancel();
    }

    public SignUpForm(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Each call builds and shows a new dialog and first resets onProcess, so a flag left over from
     * an earlier dialog cannot block this one.
     */
    public void open(OnSignup onSignup){

        onProcess = false;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.cancelable(false);

                mEmailAddress = UserEmailFetcher.getEmail(mContext);
                // The fetcher reports a missing address with this marker string; it is turned into
                // empty so neither the field nor the button shows it.
                if(mEmailAddress.equals("email_not_found")) {
                    mEmailAddress = "";
                }

                final EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);
                edtEmail.setText(mEmailAddress);

                LinkedList<String> emailList = UserEmailFetcher.getEmails(mContext);
                final ListViewAdapter listViewAdapterEmail = new ListViewAdapter(mContext);
                // Fills the picker with every device address, skipping duplicates through
                // getPositionFromValue; if no default was found, the first listed address becomes
                // the default. Example: a list of a, b, a with no default gives default a and two
                // items, a and b.
                for(int i=0;i<emailList.size();i++){
                    String emailAddress = emailList.get(i);
                    if(TextUtils.isEmpty(mEmailAddress)){
                        mEmailAddress = emailAddress;
                    }
                    int pos = listViewAdapterEmail.getPositionFromValue(emailAddress);
                    if(pos < 0) {
                        listViewAdapterEmail.add(new ListViewItem.Builder(mContext)
                                .value(emailAddress)
                                .title(emailAddress)
                                .build()
                        );
                    }
                }


                final Button buttonEmail = (Button) dialog.findViewById(R.id.buttonEmail);
                // With no address, the button keeps the text from its layout.
                if(!TextUtils.isEmpty(mEmailAddress)) {
                    buttonEmail.setText(mEmailAddress);
                }

                buttonEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a chooser with the current address preselected; a pick updates the
                        // shared field, the button label and edtEmail together, because the
                        // request reads edtEmail.
                        new Select(mContext).open(
                                mEmailAddress,
                                listViewAdapterEmail,
                                new Select.OnDialogSelect() {
                                    @Override
                                    public void onSelect(ListViewItem listViewItem) {
                                        mEmailAddress = listViewItem.getValue().toString();
                                        buttonEmail.setText(mEmailAddress);
                                        edtEmail.setText(mEmailAddress);
                                    }
                                }
                        );
                    }
                });

                LinearLayout layEmailBtn = (LinearLayout) dialog.findViewById(R.id.layEmailBtn);
                LinearLayout layEmailTx = (LinearLayout) dialog.findViewById(R.id.layEmailTx);

                // With at least one device address, only the picker row is shown; otherwise only
                // the free-text row is shown.
                if(emailList.size() > 0){
                    layEmailBtn.setVisibility(View.VISIBLE);
                    layEmailTx.setVisibility(View.GONE);
                } else {
                    layEmailBtn.setVisibility(View.GONE);
                    layEmailTx.setVisibility(View.VISIBLE);
                }


                final EditText edtPassword = (EditText) dialog.findViewById(R.id.edtPassword);
                final EditText edtRealname = (EditText) dialog.findViewById(R.id.edtRealname);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // All three values are trimmed before sending, so leading or trailing
                        // spaces in the password are dropped as well.
                        final String edtEmailText = edtEmail.getText().toString().trim();
                        final String edtPasswordText = edtPassword.getText().toString().trim();
                        final String edtRealnameText = edtRealname.getText().toString().trim();

                        if (!onProcess) {

                            onProcess = true;

                            // Each press gets a new client whose cookie store is backed by the
                            // context, so cookies from the response are kept for later requests
                            // that use the same store.
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();

                            params.put("email", edtEmailText);
                            params.put("password", edtPasswordText);
                            params.put("realname", edtRealnameText);

                            // Target path is Config's host plus the account controller prefix plus
                            // account_signup/.
                            myClient.post(Config.APP_HOST + Config.CTRL_ACCOUNT + "account_signup/", params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {

                                    // Dismissing the loading indicator counts as cancelling: the
                                    // flag is cleared so OK works again, and this client's
                                    // requests are cancelled.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            //cancelled
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                    // The flag is reset and the indicator hidden before parsing,
                                    // so a malformed body still leaves the form usable.
                                    onProcess = false;
                                    loading.hide();

                                    String responseStr = new String(response);
                                    JSONObject responseJson;
                                    try {
                                        // A body that is not a JSON object shows the same fixed
                                        // toast as onFailure and stops here.
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // Each key is read in its own try block, so a missing
                                    // login_detail, message or status skips only that step.
                                    try {
                                        String login_detail = responseJson.getString("login_detail");
                                        // The literal string false means no login was granted and
                                        // overwrites any saved login_detail with false; any other
                                        // value is parsed into a LoginDetail, saved, passed to
                                        // onSuccess, and then the dialog is dismissed.
                                        if(!login_detail.equals("false")) {
                                            LoginDetail loginDetail = new LoginDetail(login_detail);
                                            appSettings.saveString("login_detail", loginDetail.getString());

                                            onSignup.onSuccess(loginDetail);
                                            dialog.dismiss();
                                        } else {
                                            appSettings.saveString("login_detail", "false");
                                        }
                                    } catch (JSONException e) {
                                        // do nothing
                                    }

                                    try {
                                        // The server's message is shown whether or not sign-up
                                        // succeeded.
                                        String message = responseJson.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                        // do nothing
                                    }

                                    try {
                                        String status = responseJson.getString("status");
                                        // The trimmed email and password are saved only when
                                        // status is OK, regardless of whether login_detail was
                                        // present.
                                        if(status.equals("OK")){

                                            appSettings.saveString("account_email", edtEmailText);
                                            appSettings.saveString("account_password", edtPasswordText);

                                        }
                                    } catch (JSONException e) {
                                        // do nothing
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // Same reset as on success, followed by the fixed
                                    // connection-failure toast.
                                    onProcess = false;
                                    loading.hide();
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                }

                            });
                        }

                    }
                });

                // BATAL reports cancellation first and then closes the dialog.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSignup.onCancel();
                        dialog.dismiss();
                    }
                });

                // Reports cancellation when the dialog is cancelled without using the negative
                // button.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onSignup.onCancel();
                    }
                });

            }

        };

        // The signup_form layout must contain every view id looked up in onBuildDone.
        builder
            .title("Form Pendaftaran")
            .positiveAction("OK")
            .negativeAction("BATAL")
            .contentView(R.layout.signup_form);

        builder.build(mContext).show();

    }

}
