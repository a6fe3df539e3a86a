package com.melnetor.app.toko.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.StoreServer;

/*
 * Shared by the tests and the start command: one store server stand-in per sandbox, with the
 * app's address setting (toko.app_host) pointed at it before Config is first read, a wait for
 * loopj's answers, which arrive on the main looper, and the steps a person takes on the screen.
 */
public final class Store {

    public static final StoreServer SERVER = StoreServer.start();

    static {
        System.setProperty("toko.app_host", SERVER.url());
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the store in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static StoreActivity start() {
        return Robolectric.buildActivity(StoreActivity.class).setup().get();
    }

    public static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view under root that shows this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button with this text in the newest dialog. */
    public static void press(String text) {
        press(dialog(), text);
    }

    public static void press(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** A new customer account on the server, not signed in; its password is "rahasia". */
    public static String newCustomer() throws Exception {
        String email = "pelanggan" + System.nanoTime() + "@mail.example";
        post(null, "account/account_signup", "email=" + email + "&password=rahasia&realname=Pelanggan").getInputStream().close();
        return email;
    }

    /** A call straight to the server, past the app, with this session cookie if any. */
    public static HttpURLConnection post(String cookie, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.url() + path + "/").openConnection();
        connection.setDoOutput(true);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** Signs in through the app's login form, opened from the menu. */
    public static void signIn(StoreActivity activity, String email, String password) {
        menu(activity, R.id.menu_login);
        Dialog login = dialog();
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        ((CheckBox) login.findViewById(R.id.checkBoxPrivacy)).setChecked(true);
        press("LOGIN");
        idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("login_detail", "false").equals("false"));
    }
}
