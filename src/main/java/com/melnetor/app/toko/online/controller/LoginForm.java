/*
 * Shows a login dialog that posts the typed email and password to the account sign-in endpoint and
 * hands the returned login details to an OnLogin callback. The dialog pre-fills both fields and
 * the privacy checkbox from AppSettings. Login is refused until the stored privacy flag is true. A
 * successful sign-in stores the login detail string under "login_detail", calls onSuccess and
 * dismisses the dialog. The sign-up button opens SignUpForm instead, but only once READ_CONTACTS
 * is granted on devices that need runtime permissions. The onProcess flag, shared by open and the
 * request callbacks, stops a second sign-in request from starting while one is pending.
 */
package com.melnetor.app.toko.online.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.WebActivity;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginForm {
    /**
     * Request code passed to requestPermissions; the hosting Activity's permission-result callback
     * receives it and can use it to tell this request apart from others.
     */
    private static final int PERMISSION_REQUEST_CONTACTS = 103;
    Context mContext;
    AppSettings appSettings;
    Loading loading;

    /**
     * True while a sign-in request is pending. It is reset by open, by the request's success and
     * failure handlers, and when the loading indicator is dismissed.
     */
    boolean onProcess = false;

    public LoginForm(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    public interface OnLogin{
        void onSuccess(LoginDetail loginDetail);
        void onCancel();
    }

    public void open(final OnLogin onLogin){
        // Reset so that a flag left set by an earlier dialog on this instance cannot block the new
        // dialog's login button.
        onProcess = false;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // Check Edit Text
                final EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);
                final EditText edtPassword = (EditText) dialog.findViewById(R.id.edtPassword);

                // Fields start with the last credentials saved by a login tap; both default to an
                // empty string the first time.
                String email = appSettings.getString("account_email","");
                edtEmail.setText(email);
                String password = appSettings.getString("account_password","");
                edtPassword.setText(password);

                TextView txtPrivacy = (TextView) dialog.findViewById(R.id.txtPrivacy);
                txtPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        // NEW_TASK lets startActivity work when mContext is not an Activity;
                        // REORDER_TO_FRONT brings an existing WebActivity forward instead of
                        // stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The timestamp query parameter makes each opened URL differ from the
                        // previous one.
                        intent.putExtra("openURL",Config.APP_HOST + "onlineshop_privacy.txt?ts="+ TimeFunc.getTimestamp());
                        mContext.startActivity(intent);
                    }
                });

                CheckBox checkBoxPrivacy = (CheckBox) dialog.findViewById(R.id.checkBoxPrivacy);
                boolean privacy_status = appSettings.getBoolean("privacy_status",false);
                checkBoxPrivacy.setChecked(privacy_status);
                // Each toggle is written to settings at once, so the choice outlives the dialog
                // and is the value the login button reads.
                checkBoxPrivacy.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        appSettings.saveBoolean("privacy_status",isChecked);
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored flag decides, not the checkbox view; the listener above keeps
                        // the two equal.
                        boolean privacy_checked = appSettings.getBoolean("privacy_status",false);
                        if(privacy_checked == false){
                            Toast.makeText(mContext,"Silahkan setujui Kebijakan Privasi terlebih dahulu",Toast.LENGTH_LONG).show();
                        } else {
                            final String edtEmailText = edtEmail.getText().toString().trim();
                            final String edtPasswordText = edtPassword.getText().toString().trim();
                            // Credentials are saved on every tap that passes the privacy check,
                            // even when a request is already pending and this tap sends nothing.
                            appSettings.saveString("account_email",edtEmailText);
                            appSettings.saveString("account_password",edtPasswordText);
                            // Only one sign-in at a time: repeated taps while a request is
                            // outstanding do nothing past this point.
                            if(onProcess == false) {
                                onProcess = true;
                                final AsyncHttpClient myClient = new AsyncHttpClient();
                                // Response cookies go into a persistent store, so a session cookie
                                // set by the server is kept across app restarts.
                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                myClient.setCookieStore(myCookieStore);
                                RequestParams params = new RequestParams();
                                params.put("email", edtEmailText);
                                params.put("password", edtPasswordText);
                                params.put("remember", true);
                                myClient.post(Config.APP_HOST + Config.CTRL_ACCOUNT + "account_signin/", params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // If the user dismisses the loading indicator, the flag is
                                        // cleared and the in-flight request is cancelled with
                                        // interruption, so login can be tried again.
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
                                        // Decodes the body with the platform default charset.
                                        String responseStr = new String(response);
                                        JSONObject responseJson;
                                        try {
                                            responseJson = new JSONObject(responseStr);
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi",Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // The message is optional. When present it is shown
                                        // whatever the outcome, and a missing key is silently
                                        // ignored.
                                        try {
                                            String message = responseJson.getString("message");
                                            Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                        }
                                        catch (JSONException e) {}
                                        try {
                                            String login_detail = responseJson.getString("login_detail");
                                            // The server signals a rejected login with the literal
                                            // string "false"; any other value is parsed into a
                                            // LoginDetail. For example,
                                            // {"message":"x","login_detail":"false"} shows "x",
                                            // stores "false" and leaves the dialog open.
                                            if(!login_detail.equals("false")){
                                                LoginDetail loginDetail = new LoginDetail(login_detail);
                                                // Stored in the form that ProductViewForm rebuilds
                                                // it from; "false" in the same key means no one is
                                                // logged in.
                                                appSettings.saveString("login_detail",loginDetail.getString());
                                                onLogin.onSuccess(loginDetail);
                                                dialog.dismiss();
                                            }
                                            else {
                                                appSettings.saveString("login_detail","false");
                                            }
                                        }
                                        catch (JSONException e) {
                                            // Reached when login_detail is absent from the JSON;
                                            // the dialog stays open so the user can retry.
                                            Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi",Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                        // Clears the guard and hides the loading indicator before
                                        // reporting, so the login button works again.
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
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On API 23 and up, sign-up needs READ_CONTACTS already granted. Otherwise
                        // this tap only asks for it, and the user must tap again after granting.
                        if(isPermissionGranted()){
                            SignUpForm signUpForm = new SignUpForm(mContext);
                            signUpForm.open(new SignUpForm.OnSignup() {
                                @Override
                                public void onSuccess(LoginDetail loginDetail) {
                                    // A successful sign-up counts as a login: the caller's
                                    // onSuccess gets the new details and this dialog closes.
                                    onLogin.onSuccess(loginDetail);
                                    dialog.dismiss();
                                }
                                @Override
                                public void onCancel() {}
                            });
                        }
                        else {
                            openPermission();
                        }
                    }
                });

                // Runs when the dialog is cancelled, not on the dismiss() calls after a successful
                // login or sign-up.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onLogin.onCancel();
                    }
                });
            }
        };

        // Neutral opens sign-up and positive submits the login; the layout supplies the fields the
        // listeners look up.
        builder.title("Login")
                .neutralAction("DAFTAR")
                .positiveAction("LOGIN")
                .contentView(R.layout.login_form);
        Dialog simpleDialog = builder.build(mContext);
        simpleDialog.show();
    }

    /**
     * Compares against PERMISSION_GRANTED, so any other result, denied or otherwise, gives false.
     */
    public static boolean checkPermission(final Context context, final String permission) {
        return PermissionChecker.checkSelfPermission(context,
                permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Runtime permissions apply from API 23 (Marshmallow); earlier versions grant them at install.
     */
    public static boolean areExplicitPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * mContext must be an Activity here, or the cast throws ClassCastException. The outcome goes
     * to that Activity's onRequestPermissionsResult with PERMISSION_REQUEST_CONTACTS, and this
     * class does not act on it.
     */
    public void openPermission(){
        // Ask for the READ_CONTACTS permission
        final boolean permissionGranted = checkPermission(mContext, Manifest.permission.READ_CONTACTS);
        if (!permissionGranted) {
            // Request permission.
            ActivityCompat.requestPermissions((Activity)mContext,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_REQUEST_CONTACTS);
        }
    }

    /**
     * Below API 23 this always returns true; from 23 on it reflects the current READ_CONTACTS
     * grant.
     */
    public boolean isPermissionGranted(){
        boolean ret = true;
        if (areExplicitPermissionsRequired() && !checkPermission(mContext, Manifest.permission.READ_CONTACTS)) {
            ret = false;
        }
        return ret;
    }
}
