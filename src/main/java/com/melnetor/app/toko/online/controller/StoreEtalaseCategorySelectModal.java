/*
 * Shows a full-screen dialog that lists a store's product categories, with a search box and paging
 * on scroll, and returns the tapped category through OnSelect. dataLoad and search clear the
 * adapter and put a synthetic all-products entry with an empty uxid at the top. dataLoad and
 * dataOlder page through category_byuser_list, while search and searchOlder page through
 * category_byuser_search. Each sends a last_count taken from the adapter size and the store email
 * read in the constructor. Whether searchText is empty decides both which loader a downward scroll
 * calls and whether the IME search action searches or reloads. Every response is merged into the
 * shared adapter by uxid.
 */
package com.melnetor.app.toko.online.controller;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.adapter.CategoryAdapter;
import com.melnetor.app.toko.online.model.Category;
import com.melnetor.app.toko.online.utils.StoreUtils;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;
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

public class StoreEtalaseCategorySelectModal {

    /**
     * Receives the tapped category; for the top row this is the all-products entry, whose uxid is
     * empty.
     */
    public interface OnSelect {
        void onClick(Category category);
    }

    Context mContext;
    AppSettings appSettings;

    /**
     * Shared by all four loaders and created in open(), so the loaders must only run after the
     * dialog has been built.
     */
    CategoryAdapter categoryAdapter;
    /**
     * Made visible when a request starts and hidden when it succeeds or fails.
     */
    ProgressView progressView;

    /**
     * Trimmed text of the search box, updated on every keystroke; empty means browse mode.
     */
    String searchText = "";
    /**
     * Read once at construction and sent as user_email with every request.
     */
    String storeEmail = "";

    public StoreEtalaseCategorySelectModal(Context context){
        mContext = context;
        appSettings = new AppSettings(mContext);

        storeEmail = StoreUtils.getStoreEmail(mContext);
    }

    public void open(final OnSelect onSelect){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Kategori Produk");

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                // AllCaps upper-cases input as it is typed, so searchText and the query sent are
                // upper case.
                edtSearch.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
                edtSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView textView, int actionId, KeyEvent keyEvent) {
                        boolean handled = false;
                        // Only the search action is consumed; other actions return false and get
                        // default handling. An empty query reloads the unfiltered list instead of
                        // searching.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if(!TextUtils.isEmpty(searchText)){
                                search();
                            } else {
                                dataLoad();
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
                        // Only stores the text; no request is sent until the search action or a
                        // scroll.
                        searchText = s.toString().trim();
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                        // do nothing
                    }
                    @Override
                    public void onDownScrolling() {

                        // Browse mode asks for the next list page, search mode for the next page
                        // of results.
                        if(TextUtils.isEmpty(searchText)){
                            dataOlder();
                        } else {
                            searchOlder();
                        }

                    }
                });

                // The adapter starts empty and is filled by the dataLoad call at the end of
                // onBuildDone.
                categoryAdapter = new CategoryAdapter(mContext, R.layout.category_select_adapter, new LinkedList<Category>());
                listView.setAdapter(categoryAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                                                        // The tapped row is handed to the caller and the
                                                        // dialog closes, so one selection ends the modal.
                                                        Category category = categoryAdapter.getItem(position);

                                                        onSelect.onClick(category);
                                                        dialog.dismiss();

                                                    }
                                                }
                );

                // Initial load runs only after the adapter and progress view exist.
                dataLoad();

            }

        };

        builder.contentView(R.layout.category_select_modal);

        builder.build(mContext).show();

    }

    /**
     * Resets the list to the single all-products entry and requests the first page of categories.
     */
    private void dataLoad() {

        categoryAdapter.clear();

        Category category = new Category();
        category.setUxid("");
        category.setName("SEMUA PRODUK");

        categoryAdapter.add(category);

        // last_count does not count the synthetic entry: after the reset the adapter holds 1 row,
        // so 0 is sent and the server returns the first page. The guard sends 0 instead of -1 for
        // an empty adapter.
        int lastCount = categoryAdapter.getCount();
        if(lastCount > 0){
            lastCount--;
        }

        // Each request gets its own client with a context-backed persistent cookie store, so
        // cookies saved there by earlier requests are sent along.
        final AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("user_email", storeEmail);

        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "category_byuser_list/", params , new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressView.setVisibility(View.GONE);

                String resultStr = new String(response);
                JSONObject resultJson;
                try {
                    // An unparseable body shows the connection-failure toast and leaves only the
                    // all-products entry.
                    resultJson = new JSONObject(resultStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                    return;
                }

                try {

                    // The categorys value is read as text and parsed again as a JSON array, and
                    // each element is read as text and passed to the Category constructor.
                    String categorysStr = resultJson.getString("categorys");
                    JSONArray categorysArray = new JSONArray(categorysStr);
                    // An empty array adds nothing, so only the all-products entry remains.
                    if(categorysArray.length() > 0) {

                        // insert data to list
                        for (int iterator = 0; iterator < categorysArray.length(); iterator++) {

                            String categoryStr = categorysArray.getString(iterator);
                            final Category category = new Category(categoryStr);

                            // Merge by uxid: an existing category is updated in place and a new
                            // one is appended, so overlapping pages do not duplicate rows.
                            if(categoryAdapter.exists(category.getUxid())){
                                categoryAdapter.update(category);
                            } else {
                                categoryAdapter.add(category);
                            }

                        }

                    }

                } catch (JSONException e) {
                    // A missing key or bad element shows the failure toast; categories added
                    // before the error stay listed.
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On HTTP failure only the progress view is hidden; the list keeps its rows and no
                // message is shown.
                progressView.setVisibility(View.GONE);
            }

        });

    }
    /**
     * Fetches the next list page without clearing. The offset is the row count minus the synthetic
     * entry: all-products plus 20 categories is 21 rows, so last_count is 20.
     */
    private void dataOlder() {

        int lastCount = categoryAdapter.getCount();
        if(lastCount > 0){
            lastCount--;
        }

        final AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("user_email", storeEmail);

        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "category_byuser_list/", params , new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressView.setVisibility(View.GONE);

                String resultStr = new String(response);
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(resultStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors on later pages are silent: no toast, and the list stays as it
                    // was.
                    return;
                }

                try {

                    String categorysStr = resultJson.getString("categorys");
                    JSONArray categorysArray = new JSONArray(categorysStr);
                    if(categorysArray.length() > 0) {

                        // insert data to list
                        for (int iterator = 0; iterator < categorysArray.length(); iterator++) {

                            String categoryStr = categorysArray.getString(iterator);
                            final Category category = new Category(categoryStr);

                            // Same merge rule as the first page, so re-fetched categories refresh
                            // their rows instead of adding new ones.
                            if(categoryAdapter.exists(category.getUxid())){
                                categoryAdapter.update(category);
                            } else {
                                categoryAdapter.add(category);
                            }

                        }

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Like dataLoad but uses the search endpoint with the current searchText; the all-products
     * entry is added first so it stays at the top of the results.
     */
    private void search() {

        categoryAdapter.clear();

        Category category = new Category();
        category.setUxid("");
        category.setName("SEMUA PRODUK");

        categoryAdapter.add(category);

        int lastCount = categoryAdapter.getCount();
        if(lastCount > 0){
            lastCount--;
        }

        final AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The query is the trimmed, upper-cased box text captured by the text watcher.
        params.put("search", searchText);
        params.put("last_count", lastCount);
        params.put("user_email", storeEmail);

        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "category_byuser_search/", params , new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressView.setVisibility(View.GONE);

                String resultStr = new String(response);
                // The raw response body is written to the log at error level before parsing.
                Log.e("ERROR", resultStr);

                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(resultStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {

                    String categorysStr = resultJson.getString("categorys");
                    JSONArray categorysArray = new JSONArray(categorysStr);
                    if(categorysArray.length() > 0) {

                        // insert data to list
                        for (int iterator = 0; iterator < categorysArray.length(); iterator++) {

                            String categoryStr = categorysArray.getString(iterator);
                            final Category category = new Category(categoryStr);

                            if(categoryAdapter.exists(category.getUxid())){
                                categoryAdapter.update(category);
                            } else {
                                categoryAdapter.add(category);
                            }

                        }

                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Fetches the next page of the current search without clearing, offset by the row count minus
     * the synthetic entry; scrolling calls it only while searchText is non-empty.
     */
    private void searchOlder() {

        int lastCount = categoryAdapter.getCount();
        if(lastCount > 0){
            lastCount--;
        }

        final AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("search", searchText);
        params.put("last_count", lastCount);
        params.put("user_email", storeEmail);

        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "category_byuser_search/", params , new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Hidden before parsing, so the indicator clears even if the body cannot be read.
                progressView.setVisibility(View.GONE);

                String resultStr = new String(response);
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(resultStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {

                    String categorysStr = resultJson.getString("categorys");
                    JSONArray categorysArray = new JSONArray(categorysStr);
                    if(categorysArray.length() > 0) {

                        // insert data to list
                        for (int iterator = 0; iterator < categorysArray.length(); iterator++) {

                            String categoryStr = categorysArray.getString(iterator);
                            final Category category = new Category(categoryStr);

                            // Results merge by uxid as in the other loaders, so a category already
                            // shown is updated rather than repeated.
                            if(categoryAdapter.exists(category.getUxid())){
                                categoryAdapter.update(category);
                            } else {
                                categoryAdapter.add(category);
                            }

                        }

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure keeps the rows already loaded, and no message is shown.
                progressView.setVisibility(View.GONE);
            }

        });

    }

}
