/*
 * Robolectric tests cover contacting the store from its option popups, editing and deleting cart
 * lines, setting the shipping address, sending the cart, and browsing, opening and deleting sent
 * orders. Setup goes straight to the server: session signs the customer in over HTTP and keeps its
 * cookie, add puts a product into the open cart and returns that cart's uxid, and send submits it,
 * all before the app signs in. The app then signs in as the same customer, so it sees that cart
 * and those orders, and the tests drive its dialogs, list rows and popup menus, idling the main
 * looper until rows or toasts appear. Server state is read back through Store.SERVER.transactions,
 * whose last entry openCart takes as the open cart.
 */
package com.melnetor.app.toko.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Scanner;

/* Jobs 3 (contact the store), 8 (cart line edit), 13 (cart and order) and 14 (sent orders). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The store's e-mail: the mail intent must address it, and the cart and send calls pass it as
     * the product owner and the order's store.
     */
    private static final String SHOP = "toko@shop.example";

    @Test
    public void homeOptionButtonContactsTheStore() {
        StoreActivity activity = Store.start();
        View option = activity.findViewById(R.id.buttonOption);
        // The option button stays hidden until it is made visible, so the test waits before
        // opening its popup.
        Store.idleUntil(() -> option.getVisibility() == View.VISIBLE);
        // With no messenger package installed this choice only toasts and starts nothing; once the
        // package is installed further down, the same choice starts a chooser whose inner intent
        // targets that package.
        pick(option, "WhatsApp");
        assertEquals("Android anda tidak terpasang aplikasi WhatsApp", ShadowToast.getTextOfLatestToast());
        Intent sms = pick(option, "Kirim SMS");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("081234567890", sms.getStringExtra("address"));
        assertEquals("tel:081234567890", pick(option, "Panggilan Telepon").getDataString());
        // The mail and chat choices start a chooser, so the intent to check is read from its
        // EXTRA_INTENT extra.
        Intent mail = pick(option, "Kirim Email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{SHOP}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        Intent chat = pick(option, "WhatsApp").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:081234567890", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
    }

    @Test
    public void sentOrderOpensFromTheSheetWithStoreOptions() throws Exception {
        String email = Store.newCustomer();
        String cookie = session(email);
        // One product sent as one order, so the transaction list needs a single row before row 0
        // is tapped.
        send(cookie, add(cookie, "PRD014"));
        ListView list = transactions(signedIn(email), 1);
        click(list, 0);
        // Row 0 of the bottom sheet opens the order, whose dialog must reach 2 rows for this
        // one-product order before its first row is read.
        click(sheet(), 0);
        Store.idleUntil(() -> rows(Store.dialog()) == 2);
        Dialog order = Store.dialog();
        assertEquals("Indomie Goreng", text(listOf(order), 0, R.id.txtName));
        View option = order.findViewById(R.id.buttonOption);
        Intent map = pick(option, "Lihat Lokasi Peta");
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:-6.9147,107.6098", map.getDataString());
        assertEquals("tel:081234567890", pick(option, "Panggilan Telepon").getDataString());
    }

    @Test
    public void sentOrdersPageOnScrollAndSearch() throws Exception {
        String email = Store.newCustomer();
        String cookie = session(email);
        // Twelve orders: eleven of PRD014, then one of PRD003 sent last.
        for (int i = 0; i < 11; i++) send(cookie, add(cookie, "PRD014"));
        send(cookie, add(cookie, "PRD003"));
        StoreActivity activity = signedIn(email);
        // The first page holds 10 orders; row 9 is selected and the list is measured and laid out
        // at a fixed 480 by 800 so the selection takes effect on screen, after which the count
        // must grow to all 12.
        ListView list = transactions(activity, 10);
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Store.idleUntil(() -> list.getAdapter().getCount() == 12);
        EditText search = activity.findViewById(R.id.edtSearch);
        search.setText("bimoli");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The single match must be the twelfth order sent, index 11 in the server's list, which is
        // the one holding PRD003.
        Store.idleUntil(() -> list.getAdapter().getCount() == 1);
        List<JSONObject> orders = Store.SERVER.transactions(email);
        assertEquals("#" + orders.get(11).getString("transaction_number"), text(list, 0, R.id.txtNumber));
    }

    @Test
    public void sentOrderIsDeletedAfterConfirm() throws Exception {
        String email = Store.newCustomer();
        String cookie = session(email);
        send(cookie, add(cookie, "PRD014"));
        ListView list = transactions(signedIn(email), 1);
        click(list, 0);
        // Row 1 of the sheet is the delete choice; after YA both the list and the server hold no
        // orders.
        click(sheet(), 1);
        Store.press("YA");
        Store.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, Store.SERVER.transactions(email).size());
    }

    @Test
    public void cartLineEditSavesAmountAndNote() throws Exception {
        String email = Store.newCustomer();
        // The product goes into the cart over HTTP before the app signs in; the cart then shows 2
        // rows, this line and the total row.
        add(session(email), "PRD014");
        ListView cart = cart(signedIn(email), 2);
        click(cart, 0);
        choose("Edit");
        Dialog form = Store.dialog();
        // An amount of 0 is refused with a toast, the form stays open and the server line keeps
        // its amount of 1.
        Store.type(form, R.id.edtCartAmount, "0");
        Store.press(form, "SIMPAN");
        Store.idleUntil(() -> "Jumlah harus lebih dari 0".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());
        assertEquals(1, line(email).optDouble("cart_amount"), 0);
        Store.type(form, R.id.edtCartAmount, "3");
        Store.type(form, R.id.edtCartNote, "yang pedas");
        Store.press(form, "SIMPAN");
        // The wait is on the server line, not a toast; then the row text joins name and note, and
        // the total row is 3 times the unit price shown in ShopTest for PRD014: 3 x 3,100 = 9,300.
        Store.idleUntil(() -> line(email).optDouble("cart_amount") == 3);
        assertEquals("yang pedas", line(email).optString("cart_note"));
        assertEquals("Indomie Goreng yang pedas", text(cart, 0, R.id.txtName));
        assertEquals("3", text(cart, 0, R.id.txtAmount));
        assertEquals("9,300", text(cart, 1, R.id.txtTotal));
    }

    @Test
    public void cartShowsLinesAndTotalDeletesALineAndSends() throws Exception {
        String email = Store.newCustomer();
        String cookie = session(email);
        // The second PRD014 add joins the first line rather than making a new one: the cart waits
        // for 3 rows, two lines plus the JUMLAH row, whose amount 3 and total 27,200 leave 27,200
        // - 2 x 3,100 = 21,000 for the PRD003 line.
        add(cookie, "PRD014");
        add(cookie, "PRD014");
        add(cookie, "PRD003");
        ListView cart = cart(signedIn(email), 3);
        Dialog order = Store.dialog();
        assertEquals("TOKO MAJU JAYA", ((TextView) order.findViewById(R.id.txtStoreName)).getText().toString());
        assertEquals("JUMLAH", text(cart, 2, R.id.txtName));
        assertEquals("3", text(cart, 2, R.id.txtAmount));
        assertEquals("27,200", text(cart, 2, R.id.txtTotal));
        // Deleting row 1 after YA leaves the dialog with 2 rows and the server cart with 1 line.
        click(cart, 1);
        choose("Hapus");
        Store.press("YA");
        Store.idleUntil(() -> cart.getAdapter().getCount() == 2);
        assertEquals(1, openCart(email).getJSONArray("carts").length());
        // Sending after YA closes the dialog and leaves the server transaction with status OK.
        Store.press(order, "KIRIM PESANAN");
        Store.press("YA");
        Store.idleUntil(() -> !order.isShowing());
        assertEquals("OK", Store.SERVER.transactions(email).get(0).getString("transaction_status"));
    }

    @Test
    public void shippingAddressIsSavedOnTheCart() throws Exception {
        String email = Store.newCustomer();
        // A new customer's cart shows a single row, the total row alone.
        cart(signedIn(email), 1);
        Dialog order = Store.dialog();
        Store.press(order, "ALAMAT");
        Dialog form = Store.dialog();
        // The shipping form starts with the customer's own e-mail filled in.
        assertEquals(email, ((TextView) form.findViewById(R.id.edtTransactionShippingEmail)).getText().toString());
        Store.type(form, R.id.edtTransactionShippingRealname, "Siti Aminah");
        Store.type(form, R.id.edtTransactionShippingAddress1, "Jl. Dago No. 5");
        Store.press("SIMPAN");
        // Saving writes the shipping fields onto the open cart on the server, and opening the form
        // again shows them.
        Store.idleUntil(() -> openCart(email).optString("transaction_shipping_realname").equals("Siti Aminah"));
        assertEquals("Jl. Dago No. 5", openCart(email).optString("transaction_shipping_address1"));
        Store.press(order, "ALAMAT");
        assertEquals("Siti Aminah", ((TextView) Store.dialog().findViewById(R.id.edtTransactionShippingRealname)).getText().toString());
    }

    @Test
    public void sendingAnEmptyCartIsRefused() throws Exception {
        String email = Store.newCustomer();
        cart(signedIn(email), 1);
        // With no lines, KIRIM PESANAN only toasts and the cart keeps status TEMP.
        Store.press("KIRIM PESANAN");
        assertEquals("Belum ada daftar belanja", ShadowToast.getTextOfLatestToast());
        assertEquals("TEMP", openCart(email).getString("transaction_status"));
    }

    private static StoreActivity signedIn(String email) {
        StoreActivity activity = Store.start();
        // Signs in with the same password session uses, so the app and the HTTP setup act as one
        // customer.
        Store.signIn(activity, email, "rahasia");
        return activity;
    }

    private static ListView cart(StoreActivity activity, int rows) {
        Store.menu(activity, R.id.menu_cart);
        // Waits for exactly this many rows, the cart lines plus one total row.
        Store.idleUntil(() -> rows(Store.dialog()) == rows);
        return listOf(Store.dialog());
    }

    private static ListView transactions(StoreActivity activity, int rows) {
        Store.menu(activity, R.id.menu_transaction);
        ListView list = activity.findViewById(R.id.listView);
        // Waits for at least this many rows, so a list that has already loaded further still
        // passes.
        Store.idleUntil(() -> list.getAdapter().getCount() >= rows);
        return list;
    }

    private static ListView listOf(Dialog dialog) {
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.listView);
    }

    private static int rows(Dialog dialog) {
        ListView list = listOf(dialog);
        // Gives -1 while no dialog or list is showing, so idleUntil keeps polling instead of
        // failing on null.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    /** The bottom sheet's list of choices. */
    private static ListView sheet() {
        ViewGroup content = Store.dialog().findViewById(android.R.id.content);
        // The list is taken as the second child of the content view's first child; row 0 opens the
        // order and row 1 deletes it.
        return (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    private static void click(ListView list, int row) {
        // getView builds a fresh row for the click, so the row needn't be on screen; idling the
        // looper then runs the work the click posted.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ListView list, int row, int id) {
        // The text comes from a freshly bound row view, not from one on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Chooses the entry with this title in the newest popup menu. */
    private static void choose(String title) {
        // Robolectric keeps the latest popup, so choose must follow the click that opened it;
        // titles are CharSequences, hence contentEquals.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown title fails the test instead of passing silently.
        throw new AssertionError("no entry " + title);
    }

    /** Opens the option button's popup, chooses an entry and gives the intent it started, if any. */
    private static Intent pick(View option, String title) {
        option.performClick();
        choose(title);
        // Null when the choice starts no activity, as when it only toasts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static JSONObject openCart(String email) {
        List<JSONObject> all = Store.SERVER.transactions(email);
        // The newest transaction is taken as the open cart, so every earlier one must already be
        // sent.
        return all.get(all.size() - 1);
    }

    private static JSONObject line(String email) {
        // The first line of the open cart, or null from optJSONObject when it has no lines.
        return openCart(email).optJSONArray("carts").optJSONObject(0);
    }

    /* Another session of the same customer, straight to the server: its open cart is the app's. */
    private static String session(String email) throws Exception {
        // Signs in with no cookie; opening the input stream sends the request and fetches the
        // headers, and only the name=value part of Set-Cookie is kept, so "sid=abc; Path=/" gives
        // "sid=abc".
        HttpURLConnection c = Store.post(null, "account/account_signin", "email=" + email + "&password=rahasia");
        c.getInputStream().close();
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Adds a product to the open cart; gives that cart's uxid. */
    private static String add(String cookie, String product) throws Exception {
        // The answer's transaction object carries the cart's uxid, which send needs.
        return answer(Store.post(cookie, "transaction/cart_add_product", "product_user_email=" + SHOP + "&product_uxid=" + product))
                .getJSONObject("transaction").getString("transaction_uxid");
    }

    private static void send(String cookie, String uxid) throws Exception {
        // The answer is read and parsed but not checked, so a reply that is not JSON still fails
        // the test.
        answer(Store.post(cookie, "transaction/transaction_send", "transaction_uxid=" + uxid + "&transaction_user_email=" + SHOP));
    }

    private static JSONObject answer(HttpURLConnection c) throws Exception {
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // With \A as delimiter next() returns the whole stream as one token;
            // try-with-resources closes the scanner and its stream.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
