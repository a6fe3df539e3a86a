/*
 * Shows one store's transactions in a paged, searchable list filled from a server. onCreateView
 * reads the saved login detail, wires the search box, the scroll listener and item clicks, then
 * calls transactionLoad for the first page. Four request methods post to a list endpoint or a
 * search endpoint with last_count as an offset. The first-page calls (load, search) clear the
 * adapter before merging results, while the "older" calls send the current item count and append.
 * All of them share the adapter, the progress view, the search text kept current by a text
 * watcher, and the store email read in onCreate; tapping an item opens a bottom sheet that can
 * open the transaction or confirm and delete it.
 */
package com.melnetor.app.toko.online.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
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
import com.melnetor.app.toko.online.adapter.TransactionAdapter;
import com.melnetor.app.toko.online.controller.TransactionOrderForm;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.melnetor.app.toko.online.model.Transaction;
import com.melnetor.app.toko.online.utils.StoreUtils;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStoreTransactionData extends Fragment {
    /**
     * Holds the list shown on screen; every response is merged into it by uxid, so a transaction
     * already present is updated in place rather than added twice.
     */
    TransactionAdapter transactionAdapter;
    Context mContext;
    ProgressView progressView;
    /**
     * Trimmed text of the search box, refreshed on every keystroke; empty means unfiltered mode,
     * and it decides which endpoint the search action and the scroll listener use.
     */
    String searchText = "";
    AppSettings appSettings;
    /**
     * Starts as an empty instance and is replaced in onCreateView only when a stored login detail
     * exists.
     */
    LoginDetail loginDetail = new LoginDetail();
    /**
     * Sent as user_email with every list and search request; it is set in onCreate, which runs
     * before onCreateView posts the first load.
     */
    String storeEmail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        appSettings = new AppSettings(mContext);
        storeEmail = StoreUtils.getStoreEmail(mContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu for this fragment; onCreateOptionsMenu adds no items of its own
        // beyond the superclass call.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, so every selection is reported as handled without doing
        // anything here.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // The string "false" is the fallback when no login detail is stored; only other values are
        // parsed into a LoginDetail.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }
        ((StoreActivity) getActivity()).setActionBarTitle("Data Transaksi");
        View rootView = inflater.inflate(R.layout.fragment_store_transaction_data, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);


        // Search
        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        // Only the IME search action is handled: a non-empty searchText starts a fresh search from
        // offset 0, an empty one reloads the unfiltered first page, and true is returned so the
        // keyboard action is consumed; other actions return false.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        transactionSearch(searchText);
                    } else {
                        transactionLoad();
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
                // Trimming makes whitespace-only input count as empty, which switches the list
                // back to unfiltered mode; typing alone sends no request, only the search action
                // or scrolling does.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set ListView
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
            }

            @Override
            public void onDownScrolling() {
                // The mode is taken from searchText at the moment of scrolling, and the offset
                // from the number of items currently in the adapter.
                if (TextUtils.isEmpty(searchText)) {
                    transactionOlder();
                } else {
                    transactionSearchOlder(searchText);
                }
            }
        });

        // The adapter starts empty; it is filled by the transactionLoad call at the end of this
        // method.
        transactionAdapter = new TransactionAdapter(mContext, R.layout.transaction_adapter, new LinkedList<Transaction>());
        listView.setAdapter(transactionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Transaction transaction = transactionAdapter.getItem(position);
                // Any row tap opens the action sheet for the transaction at that adapter position.
                option(transaction);
            }
        });
        // The first page is requested on every view creation, so returning to this fragment always
        // reloads from offset 0.
        transactionLoad();

        return rootView;
    }

    /**
     * Requests the first unfiltered page with last_count 0 and, on success, replaces the list.
     * Example: with 20 items shown and a response of 10, the list ends with those 10. A failure
     * leaves the current list and shows a toast.
     */
    private void transactionLoad() {
        int last_count = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        // A new client is built per call, but the PersistentCookieStore is backed by the context,
        // so cookies kept from earlier responses go out with this request.
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", last_count);
        params.put("user_email", storeEmail);
        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_byuser_ok_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The adapter is cleared before the body is parsed, so a body that is not valid
                // JSON leaves the list empty.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);
                // The bytes are decoded with the platform default charset.
                String responseStr = new String(response);
                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // The transactions value is read as a string and parsed again as a JSONArray;
                    // getString returns the JSON text of an array value.
                    String listArrayStr = object.getString("transactions");
                    JSONArray transactionArray = new JSONArray(listArrayStr);
                    if (transactionArray.length() > 0) {
                        for (int i = 0; i < transactionArray.length(); i++) {
                            String transactionStr = transactionArray.getString(i);
                            Transaction transaction = new Transaction(transactionStr);
                            // Merge rule: a uxid already in the adapter is updated in place, a new
                            // one is appended, so duplicates within one response collapse into one
                            // row.
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                // Only this first-page load and the delete call show a toast on failure; the
                // paging and search calls just hide the progress view.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the next unfiltered page, using the number of items already shown as the offset.
     * Example: with 20 items, last_count is 20 and the returned items are appended without
     * clearing; any that match an existing uxid update that row instead.
     */
    private void transactionOlder() {
        int last_count = transactionAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", last_count);
        params.put("user_email", storeEmail);
        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_byuser_ok_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Unlike transactionLoad there is no clear here, which is what makes this call
                // append.
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    String listArrayStr = object.getString("transactions");
                    JSONArray transactionArray = new JSONArray(listArrayStr);
                    if (transactionArray.length() > 0) {
                        for (int i = 0; i < transactionArray.length(); i++) {
                            String transactionStr = transactionArray.getString(i);
                            Transaction transaction = new Transaction(transactionStr);
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed page request only hides the progress view; the list is left as it was
                // and nothing is shown to the user.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works like transactionLoad but posts the search term to the search endpoint; on success the
     * list is cleared and replaced by the first page of matches, and failure is silent.
     */
    private void transactionSearch(String search) {
        int last_count = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", last_count);
        params.put("search", search);
        params.put("user_email", storeEmail);
        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_byuser_ok_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Clearing before parsing means a new search never mixes with rows from the
                // previous list.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    String listArrayStr = object.getString("transactions");
                    JSONArray transactionArray = new JSONArray(listArrayStr);
                    if (transactionArray.length() > 0) {
                        for (int i = 0; i < transactionArray.length(); i++) {
                            String transactionStr = transactionArray.getString(i);
                            Transaction transaction = new Transaction(transactionStr);
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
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
     * Fetches the next page of matches for the same term, with the current item count as the
     * offset; results are appended and merged by uxid, as in transactionOlder.
     */
    private void transactionSearchOlder(String search) {
        int last_count = transactionAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", last_count);
        params.put("search", search);
        params.put("user_email", storeEmail);
        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_byuser_ok_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    String listArrayStr = object.getString("transactions");
                    JSONArray transactionArray = new JSONArray(listArrayStr);
                    if (transactionArray.length() > 0) {
                        for (int i = 0; i < transactionArray.length(); i++) {
                            String transactionStr = transactionArray.getString(i);
                            Transaction transaction = new Transaction(transactionStr);
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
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
     * Asks the server to delete one transaction, sending only its uxid; the row is removed from
     * the adapter only after the server answers with status OK.
     */
    private void transactionDelete(final Transaction transaction) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transaction.getUxid());
        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "transaction_delete/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                // Writes the raw response body to the log at error level before it is parsed.
                Log.e("ERROR", responseStr);
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON hides the progress view and returns without any
                    // toast or change to the list.
                    return;
                }
                try {
                    // The server's message is shown whenever present, independently of the status
                    // check below, so a failed delete can still show its message.
                    String message = responseJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                }
                try {
                    String status = responseJson.getString("status");
                    // The comparison is exact and case-sensitive; any other status leaves the row
                    // in place, and a missing status field shows the connection-failure toast.
                    if (status.equals("OK")) {
                        transactionAdapter.delete(transaction.getUxid());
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
        });
    }

    /**
     * Opens a bottom sheet titled with the transaction's store name; the click listener gets the
     * id of the chosen sheet item, which is matched against the item ids below.
     */
    private void option(final Transaction transaction) {
        final Activity activity = getActivity();
        new BottomSheet.Builder(activity).title(transaction.getUserStoreName()).sheet(R.menu.sheet_transaction_data).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.open_transaction:
                        // Hands the selected transaction to TransactionOrderForm to display it.
                        new TransactionOrderForm(mContext).open(transaction);
                        break;
                    case R.id.delete_transaction:
                        // Deletion needs an explicit confirmation naming the store and transaction
                        // number; only onYes sends the request, and onNo does nothing.
                        new Confirm(mContext).open("Yakin ingin hapus transaksi " + transaction.getUserStoreName() + " nomor " + transaction.getNumber() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                transactionDelete(transaction);
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                        break;
                }
            }
        }).show();
    }


    /**
     * Reads an email from the email.txt asset and falls back to a fixed address when the content
     * is empty or fails the email pattern. Example: a file holding "abc" fails the match, so the
     * fallback is returned.
     */
    private String getUserEmail(Context mContext) {
        String myEmail = readgetAssetsFile("email.txt", mContext);
        if (!isValidEmail(myEmail)) {
            myEmail = "contact@store.example";
        }
        return myEmail;
    }

    private boolean isValidEmail(CharSequence target) {
        // The empty check comes first, so null or empty input returns false without reaching the
        // matcher.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            // matches requires the whole text to fit Patterns.EMAIL_ADDRESS, not just a part of
            // it.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Reads a text asset and returns its lines joined with no separators, so a file with lines "a"
     * and "b" yields "ab". Any exception, such as a missing asset, is swallowed and whatever was
     * read so far is returned; if open fails that is an empty string.
     */
    private String readgetAssetsFile(String assetsFile, Context context) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        StringBuilder returnString = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getResources().getAssets().open(assetsFile);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            // All three streams are closed in the finally block whether reading succeeded or not;
            // errors while closing are ignored.
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (inputStream != null)
                    inputStream.close();
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        return returnString.toString();
    }
}
