/*
 * Shows a store's product grid inside a store activity, fetched page by page from the product
 * controller and cached in app settings. onCreateView wires the category button, the search box
 * and the grid, then calls productLoad, which paints the cached list before replacing it with the
 * first server page. Scrolling calls productOlder or productSearchOlder, which send the adapter's
 * current count as last_count and merge results by uxid. The shared fields searchText and
 * mCategoryName decide which endpoint and filters each request uses, and buying a product needs a
 * stored login before cartAddProduct posts it to the cart.
 */
package com.melnetor.app.toko.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.StoreActivity;
import com.melnetor.app.toko.online.adapter.ProductRecyclerViewAdapter;
import com.melnetor.app.toko.online.controller.CartEditForm;
import com.melnetor.app.toko.online.controller.LoginForm;
import com.melnetor.app.toko.online.controller.ProductViewForm;
import com.melnetor.app.toko.online.controller.StoreEtalaseCategorySelectModal;
import com.melnetor.app.toko.online.model.Cart;
import com.melnetor.app.toko.online.model.Category;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.melnetor.app.toko.online.model.Product;
import com.melnetor.app.toko.online.model.Transaction;
import com.melnetor.app.toko.online.utils.EndlessRecyclerViewScrollListener;
import com.melnetor.app.toko.online.utils.StoreUtils;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a StoreActivity, since onCreateView casts getActivity() to it to set the
 * action bar title.
 */
public class FragmentStoreEtalase extends Fragment {

    /**
     * The hosting activity, used for forms, toasts, settings and the HTTP cookie store.
     */
    Context mContext;
    /**
     * Key-value storage holding login_detail and the cached etalase_products response.
     */
    AppSettings appSettings;
    Button buttonCategory;
    ProgressView progressView;
    RecyclerView recyclerView;
    /**
     * Trimmed text of the search box, refreshed on every keystroke; when empty, the search action
     * and endless scroll fall back to the plain listing.
     */
    String searchText = "";
    /**
     * Holds the selected category's uxid, not its display name, and is sent as category_name;
     * empty means no category filter.
     */
    String mCategoryName = "";
    /**
     * Replaced in onCreateView by the stored login_detail string unless that value is the sentinel
     * "false".
     */
    LoginDetail loginDetail = new LoginDetail();
    ProductRecyclerViewAdapter productRecyclerViewAdapter;
    /**
     * Starts at 3, and the first layout manager uses that value because the width-based
     * recalculation is posted and runs later.
     */
    int columnCount = 3;
    /**
     * Set once the measured width yields more than three columns; it silences the first scroll
     * listener so only the wide grid's listener loads more pages.
     */
    boolean onWideSize = false;
    /**
     * Owner of the listed products, sent as user_email on every listing and search request.
     */
    String storeEmail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // appSettings must be built here because onCreateView reads it before anything else.
        mContext = getActivity();
        appSettings = new AppSettings(mContext);

        // Read once per fragment creation and reused by all four listing and search requests.
        storeEmail = StoreUtils.getStoreEmail(mContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the host route menu creation and item selection to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds no items of its own; the menu stays as the superclass leaves it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, marking it consumed without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return true;
    }

    /**
     * Builds the view tree and every listener, then starts the first load; mContext is refreshed
     * from getActivity() before any listener captures it.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        mContext = getActivity();

        // The default "false" means no login is stored; any other value is parsed as a
        // LoginDetail.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if(!loginDetailStr.equals("false")) loginDetail = new LoginDetail(loginDetailStr);

        // Setting Title
        ((StoreActivity)getActivity()).setActionBarTitle("Etalase");

        View rootView = layoutInflater.inflate(R.layout.fragment_store_etalase, viewGroup, false);

        // Forces the inflated root to fill its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) rootView.findViewById(R.id.progressView);
        buttonCategory = (Button) rootView.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new modal opens on each click; choosing a category stores its uxid, shows its
                // name on the button and reloads the first page with that filter, ignoring any
                // search text.
                StoreEtalaseCategorySelectModal storeEtalaseCategorySelectModal = new StoreEtalaseCategorySelectModal(mContext);
                storeEtalaseCategorySelectModal.open(new StoreEtalaseCategorySelectModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        mCategoryName = category.getUxid();
                        buttonCategory.setText(category.getName());
                        productLoad();
                    }
                });
            }
        });

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false and
                // keep default handling. An empty search reloads the unfiltered listing instead of
                // searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText)){
                        productSearch(searchText);
                    }else{
                        productLoad();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Trimming makes whitespace-only input count as empty.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s){ }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Posting defers the width check until the RecyclerView has been laid out, so
        // getMeasuredWidth reflects real space; a width of 0 keeps the default three-column grid.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int rcvWidth = recyclerView.getMeasuredWidth();
                if(rcvWidth > 0){
                    float widthInDp = convertPixelsToDp(rcvWidth, mContext);
                    float structureFl = 3f;
                    // At or below 400dp the grid stays at 3 columns; wider screens get one column
                    // per 118dp. For 600dp, 600/118 is about 5.08, floored to 5; for 450dp it is
                    // about 3.81, floored to 3, so no wide layout.
                    if(widthInDp > 400f) structureFl = widthInDp / 118f;
                    double structureDbl = Math.floor(structureFl);
                    columnCount = StringFunc.toInt(structureDbl);

                    // Only a count above three swaps in a new GridLayoutManager with its own
                    // endless-scroll listener; the earlier listener stays attached but returns
                    // early because onWideSize is now true.
                    if(columnCount > 3){
                        onWideSize = true;
                        GridLayoutManager rcvLayoutManager = new GridLayoutManager(mContext, columnCount);
                        recyclerView.setLayoutManager(rcvLayoutManager);
                        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(rcvLayoutManager) {
                            @Override
                            public void onLoadMore(int page, int totalItemsCount) {
                                // RecyclerView rejects adapter changes during layout, so loads are
                                // skipped while it computes one; the branch reads searchText at
                                // scroll time, not when the listener was added.
                                if(!recyclerView.isComputingLayout()){
                                    if(TextUtils.isEmpty(searchText)) {
                                        productOlder();
                                    }else{
                                        productSearchOlder(searchText);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        // Default grid built at once with columnCount still 3, so items can render before the
        // posted width check runs.
        GridLayoutManager rcvLayoutManager = new GridLayoutManager(mContext, columnCount);
        recyclerView.setLayoutManager(rcvLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(rcvLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!recyclerView.isComputingLayout() && !onWideSize){
                    if(TextUtils.isEmpty(searchText)){
                        productOlder();
                    }else{
                        productSearchOlder(searchText);
                    }
                }
            }
        });

        // The adapter starts empty; productLoad fills it from cache and network, and the
        // exists/update/add pattern keeps one entry per uxid.
        productRecyclerViewAdapter = new ProductRecyclerViewAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(productRecyclerViewAdapter);
        productRecyclerViewAdapter.setOnItemClickListener(new ProductRecyclerViewAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(final Product selProduct) {
                // Products without a uxid are ignored on tap.
                if(!TextUtils.isEmpty(selProduct.getUxid())){
                    ProductViewForm productViewForm = new ProductViewForm(mContext);
                    productViewForm.open(selProduct, new ProductViewForm.OnView() {
                        @Override
                        public void onBuy(final Product product) {
                            // Login is checked in storage at purchase time, not through the
                            // loginDetail field. Without a login, the login form opens and the
                            // product is added only on success; cancelling does nothing.
                            if(!appSettings.getString("login_detail", "false").equals("false")){
                                cartAddProduct(product);
                            }else{
                                LoginForm loginForm = new LoginForm(mContext);
                                loginForm.open(new LoginForm.OnLogin() {
                                    @Override
                                    public void onSuccess(LoginDetail loginDetail) {
                                        cartAddProduct(product);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onDelete(Product product) {

                        }

                        @Override
                        public void onClose(Product product) {

                        }
                    });

                }
            }
        });

        // The first load runs at once with the current field state, so a recreated view starts
        // from whatever category the fields still hold.
        productLoad();

        return rootView;
    }

    /**
     * Shows cached products first, then asks the server for the first page for the current
     * category and store. A cache that fails to parse is skipped silently.
     */
    private void productLoad(){

        // Get From storage
        String productsStr = appSettings.getString("etalase_products", "");
        if(!TextUtils.isEmpty(productsStr)){
            try {
                JSONObject jsonObject = new JSONObject(productsStr);
                String listArrayStr = jsonObject.getString("products");
                JSONArray productArray = new JSONArray(listArrayStr);
                if(productArray.length() > 0) {
                    for(int i=0; i < productArray.length(); i++){
                        String productStr = productArray.getString(i);
                        Product product = new Product(productStr);
                        if(productRecyclerViewAdapter.exists(product.getUxid())){
                            productRecyclerViewAdapter.update(product);
                        }else{
                            productRecyclerViewAdapter.add(product);
                        }
                    }
                }
            } catch (JSONException jsonEx) { }
        }

        // last_count 0 requests the first page; productOlder sends the adapter's count instead.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        // Each request builds its own PersistentCookieStore on the same context, so all calls in
        // this fragment share the stored cookies.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        params.put("last_count", lastCount);
        params.put("user_email", storeEmail);
        // By default loopj delivers these callbacks on the calling thread's looper, here the main
        // thread, so views are updated directly.
        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "product_byuser_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressView.setVisibility(View.GONE);
                // The body is decoded with the platform default charset.
                String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    // An unparseable body shows the failure toast and leaves the cached items on
                    // screen.
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                    return;
                }
                // Clearing comes only after the body parses, so cached items are replaced, not
                // merged; if products is then missing, the list stays empty.
                productRecyclerViewAdapter.clear();

                try {
                    String listArrayStr = responseJson.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    if(productArray.length() > 0) {

                        for(int i=0; i < productArray.length(); i++){
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if(productRecyclerViewAdapter.exists(product.getUxid())){
                                productRecyclerViewAdapter.update(product);
                            }else{
                                productRecyclerViewAdapter.add(product);
                            }
                        }
                        // The whole response is cached, and productLoad reads it back through the
                        // same products key. Only a non-empty result overwrites the cache, so an
                        // empty page keeps the previous one.
                        appSettings.saveString("etalase_products", responseStr);
                    }
                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                // On network failure whatever is shown stays, including cached items.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    /**
     * Loads the next page by sending the adapter's item count as last_count, e.g. 20 after a
     * 20-item first page. Results merge by uxid without clearing, and any failure only hides the
     * progress view.
     */
    private void productOlder(){
        int lastCount = productRecyclerViewAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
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
                    if(productArray.length() > 0) {

                        for(int i=0; i < productArray.length(); i++){
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if(productRecyclerViewAdapter.exists(product.getUxid())){
                                productRecyclerViewAdapter.update(product);
                            }else{
                                productRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    /**
     * Starts a fresh search from last_count 0 on the search endpoint, keeping the current category
     * filter. The list is cleared only once the body parses, a parse error shows the failure
     * toast, and a network failure only hides the progress view.
     */
    private void productSearch(String search){
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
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
                    productRecyclerViewAdapter.clear();
                    String listArrayStr = jsonObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if(productArray.length() > 0) {

                        for(int i=0; i < productArray.length(); i++){
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if(productRecyclerViewAdapter.exists(product.getUxid())){
                                productRecyclerViewAdapter.update(product);
                            }else{
                                productRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Fetches the next page of the same search with the adapter count as last_count, merging by
     * uxid; all errors are silent. The search text comes from searchText at the moment onLoadMore
     * fires.
     */
    private void productSearchOlder(String search) {

        int lastCount = productRecyclerViewAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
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
                    if(productArray.length() > 0) {
                        for(int i=0; i < productArray.length(); i++){
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if(productRecyclerViewAdapter.exists(product.getUxid())){
                                productRecyclerViewAdapter.update(product);
                            }else{
                                productRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Posts the product owner's email and the product uxid to the cart endpoint; the response
     * holds a transaction and the cart lines. The confirmation toast appears only when a
     * CartEditForm opened for a matching line responds.
     */
    private void cartAddProduct(final Product product){
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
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

                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    // A non-JSON body is only logged; the user sees no message and the progress
                    // view is already hidden.
                    e.printStackTrace();
                    return;
                }

                try {

                    String transactionStr = responseJson.getString("transaction");
                    String cartArrayStr = responseJson.getString("carts");
                    JSONArray cartArray = new JSONArray(cartArrayStr);
                    final LinkedList<Cart> cartItems = new LinkedList<Cart>();
                    if(cartArray.length() > 0) {
                        for(int i=0; i < cartArray.length(); i++){
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);
                            // Each line whose product uxid matches opens its own form; if none
                            // match, the user sees nothing.
                            if(cart.getProductUxid().equals(product.getUxid())){
                                CartEditForm cartEditForm = new CartEditForm(mContext);
                                cartEditForm.open(cart, new CartEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Transaction transaction, LinkedList<Cart> carts) {
                                        Toast.makeText(mContext, "Produk telah disimpan ke keranjang belanja", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Divides pixels by the density scale densityDpi/160; e.g. 1080px at 480dpi gives 1080/3 =
     * 360dp, which keeps the default three columns.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * True only when an active network exists and is connected or connecting; a null active
     * network counts as offline.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
