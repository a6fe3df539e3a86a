/*
 * Robolectric tests drive the account dialogs of StoreActivity through the Store helper: login
 * with its privacy checkbox and link, a refused login, sign-up with and without device accounts,
 * the lost-password form and the profile editor. Each test opens a dialog from the options menu,
 * types into its fields, presses a button by its label and then polls with Store.idleUntil until
 * the result shows. Results are checked in three places: the latest toast, the account the server
 * holds, read through Store.SERVER, and the login_detail entry in the default shared preferences,
 * read by loginDetail, where "false" means no detail is stored.
 */
package com.melnetor.app.toko.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.melnetor.app.toko.online.model.LoginDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void loginWithPrivacyTickedSavesTheDetailAndThePrivacyTextOpensTheWebPage() throws Exception {
        // Every sign-in in these tests uses the password rahasia with the address
        // Store.newCustomer gives.
        String email = Store.newCustomer();
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_login);
        Dialog login = Store.dialog();
        // The URL is checked with startsWith, so anything after the privacy file's name still
        // passes.
        login.findViewById(R.id.txtPrivacy).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("openURL").startsWith(Store.SERVER.url() + "onlineshop_privacy.txt"));

        Store.type(login, R.id.edtEmail, email);
        Store.type(login, R.id.edtPassword, "rahasia");
        ((CheckBox) login.findViewById(R.id.checkBoxPrivacy)).setChecked(true);
        Store.press(login, "LOGIN");
        // The login dialog closing marks the server's answer; only then is login_detail read and
        // parsed back into a LoginDetail.
        Store.idleUntil(() -> !login.isShowing());
        assertEquals(email, new LoginDetail(loginDetail(activity)).getAccountEmail());
    }

    @Test
    public void loginIsRefusedWhilePrivacyIsUnticked() {
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_login);
        Dialog login = Store.dialog();
        Store.type(login, R.id.edtEmail, "budi@mail.example");
        Store.type(login, R.id.edtPassword, "rahasia123");
        Store.press(login, "LOGIN");
        assertEquals("Silahkan setujui Kebijakan Privasi terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertSame(login, Store.dialog()); // no loading dialog: no call was made
        assertTrue(login.isShowing());
        // loginDetail falls back to "false", so this holds whether the entry was never written or
        // was written as "false".
        assertEquals("false", loginDetail(activity));
    }

    @Test
    public void wrongPasswordLogsOutAndToastsTheServersMessage() throws Exception {
        String email = Store.newCustomer();
        StoreActivity activity = Store.start();
        // The customer is signed in first and only the password is retyped, to a wrong one, so the
        // "false" read afterwards shows that the refusal cleared the stored detail.
        Store.signIn(activity, email, "rahasia");
        Store.menu(activity, R.id.menu_login);
        Dialog login = Store.dialog();
        Store.type(login, R.id.edtPassword, "salah");
        Store.press(login, "LOGIN");
        // Polling on the server's refusal text waits out the network round trip.
        Store.idleUntil(() -> "E-mail atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", loginDetail(activity));
        assertTrue(login.isShowing());
    }

    @Test
    public void daftarAsksForContactsThenOpensSignUp() {
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_login);
        Dialog login = Store.dialog();
        // Without READ_CONTACTS the first press only requests the permission and the login dialog
        // stays on top; after the grant the second press opens the sign-up form.
        Store.press(login, "DAFTAR");
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertSame(login, Store.dialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Store.press(login, "DAFTAR");
        assertNotNull(Store.dialog().findViewById(R.id.edtRealname));
    }

    @Test
    public void signUpTakesTheEmailFromTheDevicesAccounts() throws Exception {
        // System.nanoTime makes the address differ on every run, so the sign-up always creates a
        // fresh account.
        String email = "akun" + System.nanoTime() + "@mail.example";
        // The account is added to Robolectric's AccountManager shadow before the activity starts,
        // so the sign-up form can offer it.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        StoreActivity activity = Store.start();
        Dialog signUp = openSignUp(activity);
        Button button = signUp.findViewById(R.id.buttonEmail);
        // The e-mail button shows the first device address; pressing it opens a list of them, here
        // one row, and picking row 0 keeps that address.
        assertEquals(email, button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = Store.dialog().findViewById(com.norritec.mymaterial.R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        signUp(signUp, "Akun Baru");
        assertEquals("Akun Baru", Store.SERVER.account(email).getString("account_realname"));
        // A sign-up also leaves login_detail holding the new address, so it signs the customer in.
        assertEquals(email, new LoginDetail(loginDetail(activity)).getAccountEmail());
    }

    @Test
    public void signUpWithoutDeviceAccountsSendsTheTypedEmail() throws Exception {
        String email = "ketik" + System.nanoTime() + "@mail.example";
        Dialog signUp = openSignUp(Store.start());
        // With no device accounts the form shows the typed e-mail field layEmailTx.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layEmailTx).getVisibility());
        Store.type(signUp, R.id.edtEmail, email);
        signUp(signUp, "Pengetik");
        assertEquals("Pengetik", Store.SERVER.account(email).getString("account_realname"));
    }

    @Test
    public void lostPasswordSendsThePickedDeviceEmail() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Two accounts in this order make the button start on the first; picking row 1 switches it
        // to the second, which the reset toast must then name.
        shadowOf(accounts).addAccount(new Account("lain@mail.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("budi@mail.example", "com.google"));
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_lost_password);
        Dialog lost = Store.dialog();
        Button button = lost.findViewById(R.id.buttonEmail);
        assertEquals("lain@mail.example", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = Store.dialog().findViewById(com.norritec.mymaterial.R.id.listView);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("budi@mail.example", button.getText().toString());

        Store.press(lost, "RESET");
        // The dialog closing marks the server's answer; the toast echoes the address the reset
        // went to.
        Store.idleUntil(() -> !lost.isShowing());
        assertEquals("Petunjuk reset password telah dikirim ke budi@mail.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileIsPrefilledAndSavesOnTheServerAndInTheSettings() throws Exception {
        String email = Store.newCustomer();
        StoreActivity activity = Store.start();
        Store.signIn(activity, email, "rahasia");
        Store.menu(activity, R.id.menu_profil);
        Dialog profil = Store.dialog();
        // The realname field is filled from the signed-in detail before any typing.
        assertEquals("Pelanggan", ((EditText) profil.findViewById(R.id.edtAccountRealname)).getText().toString());
        Store.type(profil, R.id.edtAccountRealname, "Siti Aminah");
        Store.type(profil, R.id.edtAccountPhone, "08123");
        Store.type(profil, R.id.edtAccountAddress1, "Jl. Merdeka 1");
        Store.press(profil, "SIMPAN");
        Store.idleUntil(() -> !profil.isShowing());

        // Each saved field is checked both on the server account and in the login_detail copy, so
        // one SIMPAN must write both.
        JSONObject account = Store.SERVER.account(email);
        assertEquals("Siti Aminah", account.getString("account_realname"));
        assertEquals("08123", account.getString("account_phone"));
        assertEquals("Jl. Merdeka 1", account.getString("account_address1"));
        LoginDetail saved = new LoginDetail(loginDetail(activity));
        assertEquals("Siti Aminah", saved.getAccountRealname());
        assertEquals("Jl. Merdeka 1", saved.getAccountAddress1());
    }

    /**
     * The default "false" makes a missing entry read the same as the value left after a refused
     * login.
     */
    private static String loginDetail(StoreActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("login_detail", "false");
    }

    private static Dialog openSignUp(StoreActivity activity) {
        // The permission is granted before DAFTAR so the press opens the sign-up form instead of
        // the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Store.menu(activity, R.id.menu_login);
        Store.press("DAFTAR");
        return Store.dialog();
    }

    private static void signUp(Dialog signUp, String realname) {
        Store.type(signUp, R.id.edtPassword, "rahasia");
        Store.type(signUp, R.id.edtRealname, realname);
        Store.press(signUp, "OK");
        // Any toast counts as the end of the call, so callers check the outcome on the server or
        // in the settings rather than by the toast's text.
        Store.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
