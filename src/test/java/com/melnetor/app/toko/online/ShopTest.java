/*
 * Robolectric tests cover browsing the store: the start screen and every menu target, the home
 * header and product rows, including the cached copy a second start shows before the server
 * answers, paging, search and category filters on the etalase grid and the product list, the
 * category choice dialog, and buying, which first asks for a login. Each test starts StoreActivity
 * through Store, works views directly and waits with Store.idleUntil for counts or text to reach
 * the values the server's data gives. The helpers read text from views, find the newest showing
 * dialog that holds a view, and lay out a RecyclerView so a row's holder exists before its name is
 * read.
 */
package com.melnetor.app.toko.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.app.toko.online.fragment.FragmentStoreEtalase;
import com.melnetor.app.toko.online.fragment.FragmentStoreHome;
import com.melnetor.app.toko.online.fragment.FragmentStoreProduct;
import com.melnetor.app.toko.online.fragment.FragmentStoreTransactionData;
import com.melnetor.app.toko.online.model.Category;
import com.melnetor.app.toko.online.model.Product;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Jobs 1, 2, 4-7: the start, the store home, the etalase grid, the product list, the category choice, buying. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void startOpensHomeAndTheMenuReachesEveryScreen() {
        StoreActivity activity = Store.start();
        assertEquals(FragmentStoreHome.class, activity.getFragmentManager().findFragmentById(R.id.container).getClass());
        // Each row pairs a menu id with the fragment it must put in R.id.container and a view that
        // fragment shows; home comes last, so the loop ends where it began.
        Object[][] fragments = {{R.id.menu_etalase, FragmentStoreEtalase.class, R.id.recyclerView},
                {R.id.menu_product, FragmentStoreProduct.class, R.id.buttonCategory},
                {R.id.menu_transaction, FragmentStoreTransactionData.class, R.id.listView},
                {R.id.menu_home, FragmentStoreHome.class, R.id.rcvProdukTerlaris}};
        for (Object[] screen : fragments) {
            Store.menu(activity, (Integer) screen[0]);
            assertEquals(screen[1], activity.getFragmentManager().findFragmentById(R.id.container).getClass());
            assertNotNull(activity.findViewById((Integer) screen[2]));
        }
        // These menu entries open dialogs instead; each is found by a view it holds and dismissed
        // before the next opens, so they don't pile up.
        int[][] dialogs = {{R.id.menu_cart, R.id.txtStoreName}, {R.id.menu_login, R.id.edtEmail},
                {R.id.menu_profil, R.id.edtAccountRealname}, {R.id.menu_lost_password, R.id.buttonEmail}};
        for (int[] screen : dialogs) {
            Store.menu(activity, screen[0]);
            Store.idleUntil(() -> shown(screen[1]) != null);
            shown(screen[1]).dismiss();
        }
    }

    @Test
    public void homeShowsTheStoreAndItsRowsFromTheServerAndTheCachedCopyFirst() {
        StoreActivity first = Store.start();
        // The store name filling in marks the server's answer; then the header, the first product
        // of each row and the 10 products of the updated row are checked.
        Store.idleUntil(() -> text(first.findViewById(R.id.txtStoreName)).length() > 0);
        assertEquals(Arrays.asList("Toko Maju Jaya", "Jl. Merdeka No. 17, Bandung", "081234567890/0224201234",
                "Sembako dan kebutuhan rumah tangga, harga grosir"), header(first));
        assertEquals(Arrays.asList("Tisu Paseo 250 lembar", "Indomie Goreng", "Tisu Paseo 250 lembar"), rows(first));
        assertEquals(10, count(first.findViewById(R.id.rcvProdukTerupdate)));
        StoreActivity second;
        // The stand-in answers while holding its own lock: holding it, no answer can come in.
        synchronized (Store.SERVER) {
            second = Store.start();
            // No answer can arrive here, so matching texts can only come from the copy the first
            // start left behind.
            assertEquals(header(first), header(second));
            assertEquals(rows(first), rows(second));
        }
        View progress = second.findViewById(R.id.progressView);
        // Once the lock is released the second start's request can finish, which hides its
        // progress view.
        Store.idleUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void etalaseGridLoadsMoreOnScrollSearchesAndFiltersByCategory() {
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_etalase);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // page 1, then page 2 at once: the end of the 10 is within the grid's threshold of 5
        Store.idleUntil(() -> count(grid) == 20);
        // Scrolling to the last of the 20 fetches page 3, which brings only 5 more, so 25 is the
        // whole list and row 24 its last product.
        grid.scrollToPosition(19);
        Store.idleUntil(() -> count(grid) == 25);
        assertEquals("Tisu Paseo 250 lembar", name(grid, 24));
        // A search replaces the grid's products with its matches, 2 for this term.
        search(activity.findViewById(R.id.edtSearch), "indomie");
        Store.idleUntil(() -> count(grid) == 2);
        assertEquals("Indomie Goreng", name(grid, 0));
        assertEquals("Indomie Goreng (1 dus)", name(grid, 1));
        // Row 0 of the category list is SEMUA PRODUK, so position 2 is the second category; the
        // button then shows its name and the grid 6 products.
        chooseCategory(activity, 2);
        Store.idleUntil(() -> count(grid) == 6);
        assertEquals("Minuman", text(activity.findViewById(R.id.buttonCategory)));
        assertEquals("Air Mineral Aqua 600 ml", name(grid, 0));
    }

    @Test
    public void productListLoadsMoreOnScrollSearchesAndFiltersByCategory() {
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_product);
        ListView list = activity.findViewById(R.id.listView);
        // Unlike the grid, the list stays at one page of 10 until the selection reaches row 9,
        // then grows to 20.
        Store.idleUntil(() -> list.getCount() == 10);
        list.setSelection(9);
        Store.idleUntil(() -> list.getCount() == 20);
        assertEquals("Sabun Mandi Lifebuoy 110 g", ((Product) list.getItemAtPosition(19)).getName());
        search(activity.findViewById(R.id.edtSearch), "indomie");
        Store.idleUntil(() -> list.getCount() == 2);
        assertEquals("Indomie Goreng (1 dus)", ((Product) list.getItemAtPosition(1)).getName());
        // The same category as in the grid test gives 6 products here too.
        chooseCategory(activity, 2);
        Store.idleUntil(() -> list.getCount() == 6);
        assertEquals("Teh Celup Sariwangi isi 25", ((Product) list.getItemAtPosition(5)).getName());
        // "SEMUA PRODUK" drops the filter again
        chooseCategory(activity, 0);
        Store.idleUntil(() -> list.getCount() == 10);
        assertEquals("SEMUA PRODUK", text(activity.findViewById(R.id.buttonCategory)));
        assertEquals("Beras Pandan Wangi 5 kg", ((Product) list.getItemAtPosition(0)).getName());
    }

    @Test
    public void categoryChoiceListsAllProductsFirstThenTheCategoriesLoadsMoreAndSearches() {
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_etalase);
        activity.findViewById(R.id.buttonCategory).performClick();
        Dialog modal = Store.dialog();
        assertEquals("Kategori Produk", text(modal.findViewById(R.id.txtTitle)));
        ListView list = modal.findViewById(R.id.listView);
        // At least 11 rows: SEMUA PRODUK plus a first page of 10 categories.
        Store.idleUntil(() -> list.getCount() >= 11);
        assertEquals(Arrays.asList("SEMUA PRODUK", "Sembako", "Minuman", "Makanan Ringan", "Kebutuhan Rumah Tangga"),
                categories(list).subList(0, 5));
        // Selecting row 10 loads the next page, which brings 2 more categories, 13 rows in all.
        list.setSelection(10);
        Store.idleUntil(() -> list.getCount() == 13);
        assertEquals("Produk Susu", categories(list).get(12));
        TextView edtSearch = modal.findViewById(R.id.edtSearch);
        // Results still start with SEMUA PRODUK, so one match gives 2 rows; an empty search brings
        // back the first page.
        search(edtSearch, "ringan");
        Store.idleUntil(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("SEMUA PRODUK", "Makanan Ringan"), categories(list));
        search(edtSearch, "");
        Store.idleUntil(() -> list.getCount() >= 11);
    }

    @Test
    public void aTappedProductShowsItsDetailsAndBeliSignsInThenPutsItInTheCart() throws Exception {
        String email = Store.newCustomer();
        StoreActivity activity = Store.start();
        RecyclerView terlaris = activity.findViewById(R.id.rcvProdukTerlaris);
        // The first product of the terlaris row is the one whose details are checked and whose
        // uxid PRD014 must end up in the cart.
        Store.idleUntil(() -> count(terlaris) > 0);
        terlaris.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog view = Store.dialog();
        assertEquals("Indomie Goreng", text(view.findViewById(R.id.txtProductName)));
        assertEquals("IDM-GRG", text(view.findViewById(R.id.txtProductCode)));
        assertEquals("3,100", text(view.findViewById(R.id.txtProductPrice)));
        // With no one signed in, BELI opens the login dialog instead of the cart form.
        Store.press("BELI");
        Dialog login = shown(R.id.edtEmail);
        assertNotNull("BELI asks for a login first", login);
        Store.type(login, R.id.edtEmail, email);
        Store.type(login, R.id.edtPassword, "rahasia");
        ((CheckBox) login.findViewById(R.id.checkBoxPrivacy)).setChecked(true);
        Store.press("LOGIN");
        // After the login the purchase goes on without another press: the cart form appears and
        // the server holds a TEMP cart with this product as its first line.
        Store.idleUntil(() -> shown(R.id.txtCartProductName) != null);
        assertEquals("Indomie Goreng", text(shown(R.id.txtCartProductName).findViewById(R.id.txtCartProductName)));
        JSONObject cart = Store.SERVER.transactions(email).get(0);
        assertEquals("TEMP", cart.getString("transaction_status"));
        assertEquals("PRD014", cart.getJSONArray("carts").getJSONObject(0).getString("cart_product_uxid"));
    }

    @Test
    public void afterAFailedSignInBeliOpensTheLoginFormAgain() throws Exception {
        String email = Store.newCustomer();
        StoreActivity activity = Store.start();
        Store.menu(activity, R.id.menu_login);
        Dialog login = Store.dialog();
        Store.type(login, R.id.edtEmail, email);
        Store.type(login, R.id.edtPassword, "salah");
        ((CheckBox) login.findViewById(R.id.checkBoxPrivacy)).setChecked(true);
        Store.press("LOGIN");
        Store.idleUntil(() -> "E-mail atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        // With null as the default, the "false" read here must have been stored, not a missing
        // key.
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(activity).getString("login_detail", null));
        login.dismiss();
        Store.menu(activity, R.id.menu_etalase);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        Store.idleUntil(() -> count(grid) > 0);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Store.press("BELI");
        // A refused login leaves no signed-in detail, so BELI must ask for a login again.
        assertNotNull("BELI asks for a login again", shown(R.id.edtEmail));
    }

    /** The newest dialog still showing that holds this view. */
    private static Dialog shown(int id) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs are scanned in the order shown and a later match replaces an earlier one, so
            // the newest showing holder wins; null if none holds the view.
            if (dialog.isShowing() && dialog.findViewById(id) != null) found = dialog;
        }
        return found;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<String> header(StoreActivity activity) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.txtStoreName, R.id.txtStoreAddress, R.id.txtStorePhone, R.id.txtStoreAbout}) {
            texts.add(text(activity.findViewById(id)));
        }
        return texts;
    }

    /** The first product of each home row: terupdate, terlaris, terbaru. */
    private static List<String> rows(StoreActivity activity) {
        List<String> names = new ArrayList<>();
        for (int id : new int[] {R.id.rcvProdukTerupdate, R.id.rcvProdukTerlaris, R.id.rcvProdukTerbaru}) {
            names.add(name(activity.findViewById(id), 0));
        }
        return names;
    }

    private static int count(RecyclerView recyclerView) {
        // 0 before any adapter is set, so polling can start before the first load.
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    private static String name(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY));
        // A measure and layout at the current size binds the scrolled-to row; without it
        // findViewHolderForAdapterPosition can give null.
        recyclerView.layout(recyclerView.getLeft(), recyclerView.getTop(), recyclerView.getRight(), recyclerView.getBottom());
        return text(recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtName));
    }

    private static void search(TextView edtSearch, String text) {
        edtSearch.setText(text);
        // Sends the search action after setting the text, as the keyboard's search key would.
        edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the category choice from the fragment's button and picks the row at this position. */
    private static void chooseCategory(StoreActivity activity, int position) {
        activity.findViewById(R.id.buttonCategory).performClick();
        ListView list = Store.dialog().findViewById(R.id.listView);
        // Waits for the first page of categories so the row at this position is loaded; callers
        // pick 0 or 2.
        Store.idleUntil(() -> list.getCount() >= 11);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static List<String> categories(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's item is a Category; names come in list order, SEMUA PRODUK first.
            names.add(((Category) list.getItemAtPosition(i)).getName());
        }
        return names;
    }
}
