/*
 * Shows one store's home screen: a header with the store's details, a contact popup, and three
 * horizontal product lists. onCreateView restores the login detail and the selected store user
 * from AppSettings, builds the views and the popup, then calls getHome. getHome first paints
 * whatever header and lists were cached in AppSettings, then posts the store email to the server
 * and repaints each part from the JSON reply. setHeader and the three list setters write each
 * value they accept back to the same AppSettings keys, so the next visit starts from it. Buying
 * from a product dialog asks for login when none is stored; cartAddProduct then posts the product
 * and opens the cart edit form for the matching cart row.
 */
package com.melnetor.app.toko.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.app.toko.online.Config;
import com.melnetor.app.toko.online.R;
import com.melnetor.app.toko.online.StoreActivity;
import com.melnetor.app.toko.online.adapter.ProductRecyclerViewAdapter;
import com.melnetor.app.toko.online.controller.CartEditForm;
import com.melnetor.app.toko.online.controller.LoginForm;
import com.melnetor.app.toko.online.controller.ProductViewForm;
import com.melnetor.app.toko.online.model.Cart;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.melnetor.app.toko.online.model.Product;
import com.melnetor.app.toko.online.model.Transaction;
import com.melnetor.app.toko.online.model.User;
import com.melnetor.app.toko.online.utils.StoreUtils;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.MCrypt;
import com.koushikdutta.ion.Ion;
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

public class FragmentStoreHome extends Fragment {

    /**
     * Set from getActivity in both onCreate and onCreateView, and used for views, toasts, forms
     * and the cookie store.
     */
    Context mContext;
    /**
     * Holds the cached strings this screen reads and writes under login_detail, user_obj_selected
     * and the three products_*_home keys. It is created in onCreate, which runs before
     * onCreateView, so onCreateView can read from it.
     */
    AppSettings appSettings;
    ProgressView progressView;

    /**
     * Filled from login_detail in onCreateView when that key does not hold the "false" sentinel.
     * The buy flow re-reads AppSettings rather than this field.
     */
    LoginDetail loginDetail = new LoginDetail();
    /**
     * Starts as an empty User and is replaced by the cached user in onCreateView or by setHeader.
     * The popup reads it at click time, so its items and actions follow the header that was
     * painted last.
     */
    User user_obj = new User();
    /**
     * Read once per fragment creation and sent, encrypted, by getHome as the user_email parameter.
     */
    String storeEmail = "";

    private LinearLayout layHeader;
    ImageView imgStoreLogo;
    TextView txtStoreName, txtStoreAddress, txtStorePhone, txtStoreAbout;
    ImageButton buttonOption;

    /**
     * Each list scrolls horizontally. Its lay* container is set visible only by the matching
     * setter, once that list has at least one product.
     */
    private RecyclerView rcvProdukTerlaris, rcvProdukTerbaru, rcvProdukTerupdate;
    private LinearLayout layProdukTerlaris, layProdukTerbaru, layProdukTerupdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        appSettings = new AppSettings(mContext);
        // Runs before onCreateView, so storeEmail and appSettings are ready when getHome runs.
        storeEmail = StoreUtils.getStoreEmail(mContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets the host activity ask this fragment for options menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        // "false" is the default that stands for "no stored login"; any other value is parsed as a
        // LoginDetail.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_store_home, container, false);

        progressView = (ProgressView)rootView.findViewById(R.id.progressView);

        layHeader = (LinearLayout)rootView.findViewById(R.id.layHeader);
        imgStoreLogo = (ImageView)rootView.findViewById(R.id.imgStoreLogo);
        txtStoreName = (TextView)rootView.findViewById(R.id.txtStoreName);
        txtStoreAddress = (TextView)rootView.findViewById(R.id.txtStoreAddress);
        txtStorePhone = (TextView)rootView.findViewById(R.id.txtStorePhone);
        txtStoreAbout = (TextView)rootView.findViewById(R.id.txtStoreAbout);

        rcvProdukTerupdate = (RecyclerView)rootView.findViewById(R.id.rcvProdukTerupdate);
        // Each RecyclerView gets its own LayoutManager because one instance cannot be attached to
        // two RecyclerViews.
        RecyclerView.LayoutManager layoutManagerTerupdate = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        rcvProdukTerupdate.setLayoutManager(layoutManagerTerupdate);

        rcvProdukTerlaris = (RecyclerView)rootView.findViewById(R.id.rcvProdukTerlaris);
        RecyclerView.LayoutManager layoutManagerTerlaris = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        rcvProdukTerlaris.setLayoutManager(layoutManagerTerlaris);

        rcvProdukTerbaru = (RecyclerView)rootView.findViewById(R.id.rcvProdukTerbaru);
        RecyclerView.LayoutManager layoutManagerTerbaru = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        rcvProdukTerbaru.setLayoutManager(layoutManagerTerbaru);

        // These containers are switched to VISIBLE by setTerupdate, setTerlaris and setTerbaru
        // after a non-empty list is bound.
        layProdukTerupdate = (LinearLayout)rootView.findViewById(R.id.layProdukTerupdate);
        layProdukTerlaris = (LinearLayout)rootView.findViewById(R.id.layProdukTerlaris);
        layProdukTerbaru = (LinearLayout)rootView.findViewById(R.id.layProdukTerbaru);

        // The font is loaded from assets once and shared by the three section titles below.
        Typeface OpenSansSemibold = Typeface.createFromAsset(mContext.getAssets(),"OpenSans-Semibold.ttf");

        TextView txtProdukTerupdate = (TextView)rootView.findViewById(R.id.txtProdukTerupdate);
        txtProdukTerupdate.setTypeface(OpenSansSemibold);
        TextView txtProdukTerlaris = (TextView)rootView.findViewById(R.id.txtProdukTerlaris);
        txtProdukTerlaris.setTypeface(OpenSansSemibold);
        TextView txtProdukTerbaru = (TextView)rootView.findViewById(R.id.txtProdukTerbaru);
        txtProdukTerbaru.setTypeface(OpenSansSemibold);

        // One popup per created view. Its items are rebuilt on every tap of buttonOption, and this
        // listener reacts to the chosen item.
        final MyPopup myPopupOption = new MyPopup(mContext);
        myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup myPopup, int pos, int actionId) {

                MyPopupItem myPopupItem = myPopup.getMyPopupItem(pos);
                // The value string, not the numeric id, tells the four actions apart, since every
                // item is created with id 1.
                String value = myPopupItem.getValue();

                if (value.equals("opt_whatsapp")) {

                    String userPhone = user_obj.getStorePhone();
                    // a long value may hold several numbers separated by "/": use the first one
                    if (userPhone.length() > 12) {
                        // Example: "081234567890/0211234" has 20 characters, splits into two
                        // parts, and "081234567890" is used. A value of 12 characters or fewer,
                        // such as "0811/0822", is used unsplit, and a long value without "/" gives
                        // one part and is kept whole.
                        String[] phoneArray = userPhone.split("/");
                        if (phoneArray.length > 1) {
                            userPhone = phoneArray[0];
                        }
                    }

                    PackageManager packageManager = mContext.getPackageManager();
                    try {
                        // getPackageInfo throws NameNotFoundException when the com.whatsapp
                        // package is not installed. The catch below turns that into a toast, so no
                        // intent is started.
                        packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

                        // ACTION_SENDTO with a smsto: URI, limited by setPackage to com.whatsapp,
                        // opens a chat for that number inside that app.
                        Uri uri = Uri.parse("smsto:" + userPhone);
                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                        i.setPackage("com.whatsapp");
                        startActivity(Intent.createChooser(i, ""));

                    } catch (PackageManager.NameNotFoundException e) {
                        // Shown only when the package lookup above fails.
                        Toast.makeText(mContext, "Android anda tidak terpasang aplikasi WhatsApp", Toast.LENGTH_SHORT).show();
                    }

                }

                if (value.equals("opt_sms")) {

                    // Same first-number rule as the WhatsApp branch.
                    String userPhone = user_obj.getStorePhone();
                    if (userPhone.length() > 12) {
                        String[] phoneArray = userPhone.split("/");
                        if (phoneArray.length > 1) {
                            userPhone = phoneArray[0];
                        }
                    }
                    // ACTION_VIEW with the mms-sms type and an "address" extra opens a messaging
                    // app with the number filled in.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", userPhone);
                    startActivity(smsIntent);

                }

                if (value.equals("opt_call")) {

                    String userPhone = user_obj.getStorePhone();
                    if (userPhone.length() > 12) {
                        String[] phoneArray = userPhone.split("/");
                        if (phoneArray.length > 1) {
                            userPhone = phoneArray[0];
                        }
                    }

                    // ACTION_DIAL only fills in the dialer and places no call, so no call
                    // permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"+userPhone));
                    startActivity(callIntent);

                }

                if (value.equals("opt_email")) {
                    // EXTRA_EMAIL must be a String array of recipients. The chooser lets the user
                    // pick the mail app.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { user_obj.getEmail()});
                    startActivity(Intent.createChooser(emailIntent, "Kirim mail..."));
                }

            }
        });

        buttonOption = (ImageButton)rootView.findViewById(R.id.buttonOption);
        buttonOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without clearing, each tap would append another copy of every item.
                myPopupOption.clear();

                // The three phone actions show only when a store phone exists, and email only when
                // isValidEmail accepts the address. The popup order is WhatsApp, SMS, Email, Call.
                if (!TextUtils.isEmpty(user_obj.getStorePhone())) {
                    MyPopupItem option = new MyPopupItem(1, "opt_whatsapp", "WhatsApp");
                    myPopupOption.addMyPopupItem(option);
                }

                if (!TextUtils.isEmpty(user_obj.getStorePhone())) {
                    MyPopupItem option = new MyPopupItem(1, "opt_sms", "Kirim SMS");
                    myPopupOption.addMyPopupItem(option);
                }

                if (isValidEmail(user_obj.getEmail())) {
                    MyPopupItem option = new MyPopupItem(1, "opt_email", "Kirim Email");
                    myPopupOption.addMyPopupItem(option);
                }

                if (!TextUtils.isEmpty(user_obj.getStorePhone())) {
                    MyPopupItem option = new MyPopupItem(1, "opt_call", "Panggilan Telepon");
                    myPopupOption.addMyPopupItem(option);
                }

                myPopupOption.show(v);
            }
        });

        // A previously selected store user restores the action bar title here. With none stored,
        // the contact button is hidden until setHeader shows it.
        String userObjStr = appSettings.getString("user_obj_selected", "false");
        if (!userObjStr.equals("false")) {
            user_obj = new User(userObjStr);

            ((StoreActivity)getActivity()).setActionBarTitle(user_obj.getStoreName());
        } else {
            // INVISIBLE keeps the button's space in the layout, so the header does not shift when
            // setHeader makes it VISIBLE.
            buttonOption.setVisibility(View.INVISIBLE);
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs on every onCreateView, so each new view shows the cache at once and then refreshes
        // from the server.
        getHome();

        return rootView;
    }

    /**
     * Paints the cached state and then starts one POST whose callbacks repaint the header and
     * lists. It returns before the reply arrives.
     */
    private void getHome() {

        String user_email = storeEmail;

        MCrypt mcrypt = new MCrypt();
        try {
            // An empty store email is sent as an empty string. Otherwise the address is passed
            // through MCrypt encrypt and bytesToHex before sending.
            if (!TextUtils.isEmpty(user_email)) {
                user_email = MCrypt.bytesToHex(mcrypt.encrypt(user_email));
            } else {
                user_email = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // show cached data first, then refresh from the server
        String user_info_str = appSettings.getString("user_obj_selected", "");
        // Here the absent-key default is "" rather than "false". Either way, with no stored user
        // the header is left as inflated.
        if (!TextUtils.isEmpty(user_info_str)) {

            User user_info = new User(user_info_str);
            // setHeader also replaces user_obj, shows the contact button and writes the same
            // string back to user_obj_selected.
            setHeader(user_info);

        }

        // Each cached list is repainted through its setter, which parses it again and rewrites the
        // same key.
        String products_terupdate_home = appSettings.getString("products_terupdate_home", "");
        if (! TextUtils.isEmpty(products_terupdate_home)) {
            setTerupdate(products_terupdate_home);
        }

        String products_terlaris_home = appSettings.getString("products_terlaris_home", "");
        if (! TextUtils.isEmpty(products_terlaris_home)) {
            setTerlaris(products_terlaris_home);
        }

        String products_terbaru_home = appSettings.getString("products_terbaru_home", "");
        if (! TextUtils.isEmpty(products_terbaru_home)) {
            setTerbaru(products_terbaru_home);
        }

        // A new client is built per request. PersistentCookieStore keeps cookies in
        // SharedPreferences, so cookies stored earlier, such as a login session, are sent with
        // this request.
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("user_email", user_email);

        // The handler is created on the main thread, so the library delivers these callbacks there
        // and they may touch views directly.
        myClient.post(Config.APP_HOST + Config.CTRL_PRODUCT + "product_byuser_home/", params , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // show progress spinner
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    // A reply that is not a JSON object ends the update here. The spinner is
                    // already hidden and the cached content stays on screen.
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Each part has its own try, so a missing or malformed key skips only that part
                // while the others still update.
                try {

                    // getString fails when the key is absent. A nested object is returned as its
                    // JSON text, which User parses.
                    String userStr = responseJson.getString("user");

                    User user = new User(userStr);
                    setHeader(user);

                } catch (JSONException e) {

                }


                try {

                    String listArrayStr = responseJson.getString("terupdate");

                    // An empty array or text that is not an array leaves the cached list, its
                    // cache entry and its container unchanged.
                    setTerupdate(listArrayStr);

                } catch (JSONException e) {

                }

                try {

                    String listArrayStr = responseJson.getString("terlaris");

                    setTerlaris(listArrayStr);

                } catch (JSONException e) {

                }

                try {

                    String listArrayStr = responseJson.getString("terbaru");

                    setTerbaru(listArrayStr);

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }

    /**
     * Paints the header from one User and makes it the shared user_obj that the popup reads.
     */
    private void setHeader(User user) {

        user_obj = user;

        // Ion loads the logo asynchronously and shows logo_default both while loading and on
        // error. Example: a logo named "abc.png" is fetched from API_USER_IMAGE_HOST +
        // "100_abc.png".
        Ion.with(imgStoreLogo)
                .placeholder(R.drawable.logo_default)
                .error(R.drawable.logo_default)
                .load(Config.API_USER_IMAGE_HOST + "100_" + user.getStoreLogo());

        txtStoreName.setText(user.getStoreName());
        // Selecting a TextView is what lets marquee scrolling run when its layout sets ellipsize
        // to marquee. The same applies to the other three fields.
        txtStoreName.setSelected(true);
        txtStoreAddress.setText(user.getStoreAddress());
        txtStoreAddress.setSelected(true);
        txtStorePhone.setText(user.getStorePhone());
        txtStorePhone.setSelected(true);
        txtStoreAbout.setText(user.getStoreAbout());
        txtStoreAbout.setSelected(true);

        // Undoes the INVISIBLE set in onCreateView when no user was cached.
        buttonOption.setVisibility(View.VISIBLE);

        // Persists the user's string form under the key that onCreateView and getHome read on the
        // next visit.
        appSettings.saveString("user_obj_selected", user.getString());
    }

    /**
     * Parses the JSON array text into Products, binds a new adapter with a buy flow, caches the
     * text and shows the section. Invalid text or an empty array changes nothing.
     */
    private void setTerupdate(String listArrayStr) {
        try {
            JSONArray productArray = new JSONArray(listArrayStr);

            if (productArray.length() > 0) {

                ArrayList<Product> products = new ArrayList<>();

                for (int i = 0; i < productArray.length(); i++) {

                    // Each element is taken as its JSON text, which the Product constructor
                    // parses.
                    String productStr = productArray.getString(i);
                    Product product = new Product(productStr);
                    products.add(product);

                }

                // The anonymous subclass adds nothing and only instantiates the adapter with this
                // product list.
                ProductRecyclerViewAdapter productRecyclerViewAdapter = new ProductRecyclerViewAdapter(mContext, products) {
                };
                productRecyclerViewAdapter.setOnItemClickListener(new ProductRecyclerViewAdapter.OnMyItemClickListener() {
                    @Override
                    public void onItemClick(final Product product) {

                        // Products without a uxid ignore taps, because the cart request needs that
                        // id.
                        if (!TextUtils.isEmpty(product.getUxid())) {

                            ProductViewForm productViewForm = new ProductViewForm(mContext);
                            productViewForm.open(product, new ProductViewForm.OnView() {
                                @Override
                                public void onBuy(Product product) {
                                    // Login is checked at buy time from AppSettings, so a login
                                    // made after this screen opened counts.
                                    if (!appSettings.getString("login_detail", "false").equals("false")) {

                                        cartAddProduct(product);

                                    } else {
                                        // After a successful login the same product is added.
                                        // Cancelling leaves the cart untouched.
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
                                public void onClose(Product product) {

                                }
                                @Override
                                public void onDelete(Product product) {

                                }
                            });

                        }

                    }
                });
                // The adapter is refreshed before it is attached to the list.
                productRecyclerViewAdapter.refresh();
                rcvProdukTerupdate.setAdapter(productRecyclerViewAdapter);

                // The text is cached only after the whole array parsed, so a bad reply never
                // overwrites a good cache.
                appSettings.saveString("products_terupdate_home", listArrayStr);

                layProdukTerupdate.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e1) {
        }

    }

    /**
     * Same steps as setTerupdate for the terlaris list, cached under products_terlaris_home and
     * shown in layProdukTerlaris.
     */
    private void setTerlaris(String listArrayStr) {
        try {
            JSONArray productArray = new JSONArray(listArrayStr);

            if (productArray.length() > 0) {

                ArrayList<Product> products = new ArrayList<>();

                for (int i = 0; i < productArray.length(); i++) {

                    String productStr = productArray.getString(i);
                    Product product = new Product(productStr);
                    products.add(product);

                }

                ProductRecyclerViewAdapter productRecyclerViewAdapter = new ProductRecyclerViewAdapter(mContext, products) {
                };
                productRecyclerViewAdapter.setOnItemClickListener(new ProductRecyclerViewAdapter.OnMyItemClickListener() {
                    @Override
                    public void onItemClick(final Product product) {

                        if (!TextUtils.isEmpty(product.getUxid())) {

                            ProductViewForm productViewForm = new ProductViewForm(mContext);
                            productViewForm.open(product, new ProductViewForm.OnView() {
                                @Override
                                public void onBuy(Product product) {
                                    // Same login-before-buy rule as in setTerupdate.
                                    if (!appSettings.getString("login_detail", "false").equals("false")) {

                                        cartAddProduct(product);

                                    } else {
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
                                public void onClose(Product product) {

                                }
                                @Override
                                public void onDelete(Product product) {

                                }
                            });

                        }

                    }
                });
                productRecyclerViewAdapter.refresh();
                rcvProdukTerlaris.setAdapter(productRecyclerViewAdapter);

                // Cached only after parsing succeeds, as in setTerupdate.
                appSettings.saveString("products_terlaris_home", listArrayStr);

                layProdukTerlaris.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e1) {
        }

    }

    /**
     * Same steps as setTerupdate for the terbaru list, cached under products_terbaru_home and
     * shown in layProdukTerbaru.
     */
    private void setTerbaru(String listArrayStr) {
        try {
            JSONArray productArray = new JSONArray(listArrayStr);

            if (productArray.length() > 0) {

                ArrayList<Product> products = new ArrayList<>();

                for (int i = 0; i < productArray.length(); i++) {

                    String productStr = productArray.getString(i);
                    Product product = new Product(productStr);
                    products.add(product);

                }

                ProductRecyclerViewAdapter productRecyclerViewAdapter = new ProductRecyclerViewAdapter(mContext, products) {
                };
                productRecyclerViewAdapter.setOnItemClickListener(new ProductRecyclerViewAdapter.OnMyItemClickListener() {
                    @Override
                    public void onItemClick(final Product product) {

                        if (!TextUtils.isEmpty(product.getUxid())) {

                            ProductViewForm productViewForm = new ProductViewForm(mContext);
                            productViewForm.open(product, new ProductViewForm.OnView() {
                                @Override
                                public void onBuy(Product product) {
                                    // Same login-before-buy rule as in setTerupdate.
                                    if (!appSettings.getString("login_detail", "false").equals("false")) {

                                        cartAddProduct(product);

                                    } else {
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
                                public void onClose(Product product) {

                                }
                                @Override
                                public void onDelete(Product product) {

                                }
                            });

                        }

                    }
                });
                productRecyclerViewAdapter.refresh();
                rcvProdukTerbaru.setAdapter(productRecyclerViewAdapter);

                // Cached only after parsing succeeds, as in setTerupdate.
                appSettings.saveString("products_terbaru_home", listArrayStr);

                layProdukTerbaru.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e1) {
        }

    }

    /**
     * Posts one product to the cart endpoint, then opens an edit form for each cart row in the
     * reply whose product uxid matches, so the user can adjust that row.
     */
    private void cartAddProduct(final Product product) {

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The product is identified by its owner's email and its uxid.
        params.put("product_user_email", product.getUserEmail());
        params.put("product_uxid", product.getUxid());

        myClient.post(Config.APP_HOST + Config.CTRL_TRANSACTION + "cart_add_product/",  params , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {

                    // The value is not kept. The call only requires a transaction key, since a
                    // missing key throws and jumps to the failure toast below.
                    responseJson.getString("transaction");

                    String cartArrayStr = responseJson.getString("carts");
                    // The carts value arrives as the JSON text of an array and is parsed again
                    // here.
                    JSONArray cartArray = new JSONArray(cartArrayStr);

                    final LinkedList<Cart> carts = new LinkedList<Cart>();

                    if (cartArray.length() > 0) {

                        for (int i = 0; i < cartArray.length(); i++) {
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);

                            // Each matching row opens its own CartEditForm, so duplicate rows for
                            // one uxid open several forms. The toast shows only when a form
                            // reports a response.
                            if (cart.getProductUxid().equals(product.getUxid())) {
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
                    // Any missing key or malformed carts array is reported with the same
                    // connection-failed toast as an HTTP failure.
                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails

                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }

    private boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

}
