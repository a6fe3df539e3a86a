/*
 * Lists a store's products in a fragment. It shows the last saved server response from app
 * settings at once, then replaces it with a fresh first page fetched by POST. Three pieces of
 * shared state steer every request: searchText picks the list or search endpoint, mCategoryName
 * adds a category filter, and productAdapter's row count becomes last_count when scrolling down
 * loads more rows. Tapping a product opens a view form whose buy action needs a stored login,
 * asking for one first when it is absent, and then posts to the cart endpoint. appSettings must be
 * built in onCreate before onCreateView reads it.
 */
package com.melnetor.app.toko.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.StoreActivity;
import com.melnetor.app.toko.online.adapter.ProductAdapter;
import com.melnetor.app.toko.online.controller.CartEditForm;
import com.melnetor.app.toko.online.controller.LoginForm;
import com.melnetor.app.toko.online.controller.ProductViewForm;
import com.melnetor.app.toko.online.controller.StoreEtalaseCategorySelectModal;
import com.melnetor.app.toko.online.model.Cart;
import com.melnetor.app.toko.online.model.Category;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.melnetor.app.toko.online.model.Product;
import com.melnetor.app.toko.online.model.Transaction;
import com.melnetor.app.toko.online.utils.StoreUtils;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStoreProduct extends Fragment
{
    /**
     * Set in onCreate and again in onCreateView; used for toasts, forms, cookie stores and the
     * settings object.
     */
    Context mContext;
    /**
     * Trimmed contents of the search box, kept current by the text watcher. When empty, scrolling
     * pages through the plain list and the search action reloads it; otherwise both use the search
     * endpoint with this text.
     */
    String searchText = "";
    /**
     * Holds the chosen category's uxid, not its display name, and is sent as category_name. While
     * it is empty, no category filter goes out with any list or search request.
     */
    String mCategoryName = "";

    ProductAdapter productAdapter;
    /**
     * One spinner shared by every request in this class, so whichever request finishes first hides
     * it even if another is still running.
     */
    ProgressView progressView;
    Button buttonCategory;

    /**
     * Backs both the cached product response under "etalase_products" and the stored login under
     * "login_detail".
     */
    AppSettings appSettings;
    /**
     * Replaced in onCreateView from the stored login string when one exists; the buy path rereads
     * the setting instead of this field.
     */
    LoginDetail loginDetail = new LoginDetail();
    /**
     * Sent as user_email in every list and search request; cartAddProduct sends the product's own
     * owner email instead.
     */
    String storeEmail = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Built here because onCreateView reads login_detail from it, and the fragment lifecycle
        // runs onCreate first.
        appSettings = new AppSettings(mContext);
        storeEmail = StoreUtils.getStoreEmail(mContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Lets the host call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Claims every menu item selection without acting on it, so returning true stops the
        // selection from being passed on.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // "false" is the default returned when nothing is stored, so only a real stored string is
        // parsed into a LoginDetail.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if(!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        ((StoreActivity)getActivity()).setActionBarTitle("Produk");
        // Inflated with attachToRoot false so the container attaches it; the layout params set
        // next make it fill both dimensions.
        View rootView = inflater.inflate(R.layout.fragment_product_data, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) rootView.findViewById(R.id.progressView);

        buttonCategory = (Button) rootView.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a category stores its uxid, shows its name on the button and reloads the
                // first page filtered to it.
                new StoreEtalaseCategorySelectModal(mContext)
                        .open(new StoreEtalaseCategorySelectModal.OnSelect() {
                            @Override
                            public void onClick(Category category) {
                                mCategoryName = category.getUxid();
                                buttonCategory.setText(category.getName());
                                // productLoad sends no search text, so this reload lists the whole
                                // category even with text in the box; scroll paging still follows
                                // searchText.
                                productLoad();
                            }
                        });
            }
        });

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed; other actions return false and keep
                // their default handling.
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Whitespace-only input was trimmed to empty, so it reloads the plain list
                    // instead of searching.
                    if(!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                    handled = true;
                }

                return handled;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updated on every keystroke, but no request goes out until the search action or a
                // downward scroll.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
            }

            @Override
            public void onDownScrolling() {
                // Chooses the paging request from the current text. For example, with 20 rows
                // shown and an empty box, productOlder asks for rows after last_count 20.
                if(TextUtils.isEmpty(searchText)) {
                    productOlder();
                } else {
                    productSearchOlder(searchText);
                }
            }
        });

        // Starts empty; the productLoad call at the end of this method fills it.
        productAdapter = new ProductAdapter(mContext, R.layout.product_item_adapter, new LinkedList<Product>());
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Product product = productAdapter.getItem(position);
                // Rows without a uxid open nothing.
                if(!TextUtils.isEmpty(product.getUxid())) {
                    new ProductViewForm(mContext)
                            .open(product, new ProductViewForm.OnView() {
                                @Override
                                public void onBuy(Product product) {
                                    // Reads the setting at buy time rather than the loginDetail
                                    // field, so a login made after this view was built still
                                    // counts.
                                    String detailLogin = appSettings.getString("login_detail", "false");
                                    if(!detailLogin.equals("false")) {
                                        cartAddProduct(product);
                                    } else {
                                        new LoginForm(mContext)
                                                .open(new LoginForm.OnLogin() {
                                                    @Override
                                                    public void onSuccess(LoginDetail loginDetail) {
                                                        // Resumes the purchase with the same product once
                                                        // login succeeds; cancelling drops the purchase.
                                                        cartAddProduct(product);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onClose(Product product) {
                                }

                                @Override
                                public void onDelete(Product product) {
                                }
                            });
                }
            }
        });
        // Initial fill: cached rows first, then the first page from the server.
        productLoad();

        return rootView;
    }

    private void productLoad() {
        // The cache is the whole body of the last first-page response that had products, whatever
        // category it was fetched for. A malformed cache stops the merge loop at the bad entry and
        // keeps the rows already merged; the request below still goes out.
        String productsStr = appSettings.getString("etalase_products", "");
        if(!TextUtils.isEmpty(productsStr)) {
            try {
                JSONObject jsonObject = new JSONObject(productsStr);
                String listArrayStr = jsonObject.getString("products");
                JSONArray productArray = new JSONArray(listArrayStr);
                if(productArray.length() > 0) {
                    for(int i=0; i<productArray.length(); i++) {
                        String productStr = productArray.getString(i);
                        Product product = new Product(productStr);

                        // Merges by uxid: a product already in the adapter is updated in place
                        // rather than shown twice. Every loader in this class uses the same rule,
                        // which also folds duplicates within one response.
                        if(productAdapter.exists(product.getUxid())) {
                            productAdapter.update(product);
                        } else {
                            productAdapter.add(product);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        // Zero asks for the first page; the paging methods send the adapter's count instead.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        // Each request builds its own client backed by a persistent cookie store for this context,
        // so cookies carry over between requests.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("user_email", storeEmail);
        // List and search use different actions under the same controller path; a paging request
        // differs from a first-page request only by last_count.
        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "product_byuser_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                // Decoded with the platform default charset.
                String responseStr = new String(response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseStr);
                } catch (JSONException e) {
                    // A body that isn't a JSON object leaves the current rows, including the
                    // cached ones, in place.
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                    return;
                }
                // Cleared only after the body parsed, so the cached rows give way to the server's
                // page. If "products" is missing, the list stays empty with no message.
                productAdapter.clear();

                try {
                    String listArrayStr = jsonObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    if(productArray.length() > 0) {
                        for(int i=0; i<productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);

                            if(productAdapter.exists(product.getUxid())) {
                                productAdapter.update(product);
                            } else {
                                productAdapter.add(product);
                            }
                        }
                        // Saved only when the page has products. An empty result empties the list
                        // but leaves the older cache for the next load.
                        appSettings.saveString("etalase_products", responseStr);
                    }
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                // Unlike the paging and search failures, a failed first-page load tells the user.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void productOlder() {
        // Offset equals the rows shown, cached ones included. For example, 40 loaded rows give
        // last_count 40.
        int lastCount = productAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("user_email", storeEmail);
        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "product_byuser_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String listArrayStr = jsonObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    // Rows are merged onto the list without clearing. A parse error ends the merge
                    // with no message, and rows already merged stay.
                    if(productArray.length() > 0) {
                        for(int i=0; i<productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);

                            if(productAdapter.exists(product.getUxid())) {
                                productAdapter.update(product);
                            } else {
                                productAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed page load only hides the spinner; no toast is shown.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void productSearch(final String search) {
        // A new search always starts at offset zero; the text is searchText at the moment of the
        // search action.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("user_email", storeEmail);
        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "product_byuser_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Placed after the object parse but before reading "products". A non-JSON body
                    // toasts and keeps the old rows, while a missing "products" key empties the
                    // list and then toasts.
                    productAdapter.clear();
                    String listArrayStr = jsonObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    if(productArray.length() > 0) {
                        for(int i=0; i<productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);

                            if(productAdapter.exists(product.getUxid())) {
                                productAdapter.update(product);
                            } else {
                                productAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network failure on a search hides the spinner without a message, unlike
                // productLoad.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void productSearchOlder(final String search) {
        // Same offset rule as productOlder, applied to search results. The text is the current
        // searchText, so editing the box between scrolls changes the query while the offset keeps
        // counting the old rows.
        int lastCount   = productAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("user_email", storeEmail);
        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "product_byuser_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String listArrayStr = jsonObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    // As in productOlder, results are merged without clearing, and parse errors
                    // end the merge silently.
                    if(productArray.length() > 0) {
                        for(int i=0; i<productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);

                            if(productAdapter.exists(product.getUxid())) {
                                productAdapter.update(product);
                            } else {
                                productAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed search page only hides the spinner.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }


    /////////////////////////////
    // Cart
    /////////////////////////////
    private void cartAddProduct(final Product product) {
        // The cart request is built like the list requests, with the same persistent cookie store.
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Posts the product owner's email, not storeEmail, together with the product uxid.
        params.put("product_user_email", product.getUserEmail());
        params.put("product_uxid", product.getUxid());
        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "cart_add_product/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseStr);
                } catch (JSONException e) {
                    // A non-JSON body only prints the stack trace, so the user sees the spinner
                    // vanish with no message.
                    e.printStackTrace();
                    return;
                }

                try {
                    // Both "transaction" and "carts" must be present. If either key is missing,
                    // the catch below shows the failure toast.
                    String transactionStr = jsonObject.getString("transaction");
                    String cartArrayStr = jsonObject.getString("carts");
                    JSONArray cartArray = new JSONArray(cartArrayStr);

                    LinkedList<Cart> cartList = new LinkedList<>();
                    if(cartArray.length() > 0) {
                        for(int i=0; i<cartArray.length(); i++) {
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);

                            // Only carts for this product open an edit form, one form per match.
                            // With no match, nothing is shown after the spinner hides.
                            if(cart.getProductUxid().equals(product.getUxid())) {
                                new CartEditForm(mContext)
                                        .open(cart, new CartEditForm.OnEdit() {
                                            @Override
                                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                                // The confirmation toast appears only when the edit
                                                // form reports back, not when the add request itself
                                                // succeeds.
                                                Toast.makeText(mContext, "Produk telah disimpan ke keranjang belanja", Toast.LENGTH_LONG).show();
                                            }
                                        });
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Reached when a key is missing or a cart entry isn't valid JSON. Edit forms
                    // opened for earlier matching entries stay open.
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                // Network failures here hide the spinner and toast, matching productLoad.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
