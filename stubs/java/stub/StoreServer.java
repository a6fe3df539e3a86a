/*
 * Stand-in for the store's web server, which cannot be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that answers the app's POST calls (form params in, JSON
 * out) from the state it keeps: the store, its categories and products from stubs/data/store.json,
 * accounts and their sessions (cookie "toko_session"), one open cart per customer and store, and
 * the sent orders. It also serves a placeholder PNG for each image name the data gives and the
 * privacy text. The tests and the start command (StoreLauncher) start it with start(), through Store.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreServer implements HttpHandler {

    public static final int PAGE_SIZE = 10;
    public static final String SESSION_COOKIE = "toko_session";
    static final Path DATA_DIR = Paths.get("stubs", "data");
    static final byte[] KEY = "t0k0OnlineK3y16b".getBytes(StandardCharsets.US_ASCII);
    static final byte[] IV = "t0k0OnlineIv16by".getBytes(StandardCharsets.US_ASCII);
    static final String[] ACCOUNT_FIELDS = {"uxid", "email", "realname", "phone", "company",
            "address1", "address2", "address3", "address4", "address5", "level"};
    static final String[] PROFILE_FIELDS = {"realname", "phone", "company",
            "address1", "address2", "address3", "address4", "address5"};
    static final String[] SHIPPING_FIELDS = {"realname", "email", "company", "phone",
            "address1", "address2", "address3", "address4", "address5"};

    private final HttpServer server;
    private final JSONObject store;
    private final List<String> categories = new ArrayList<>();
    private final List<JSONObject> products = new ArrayList<>();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    private final Map<String, List<JSONObject>> carts = new HashMap<>();
    private int lastId = 0;
    private int lastNumber = 0;

    private StoreServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA_DIR.resolve("store.json")),
                StandardCharsets.UTF_8));
        store = data.getJSONObject("user");
        JSONArray list = data.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) categories.add(list.getString(i));
        list = data.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            products.add(list.getJSONObject(i).put("user_email", storeEmail()));
        }
        list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            accounts.put(list.getJSONObject(i).getString("account_email"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StoreServer start() {
        try {
            return new StoreServer();
        } catch (Exception e) {
            throw new IllegalStateException("store server stand-in did not start", e);
        }
    }

    /** The app's APP_HOST for this server: "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A copy of the account with this e-mail (account_* keys), or null. */
    public synchronized JSONObject account(String email) {
        JSONObject account = accounts.get(email);
        return account == null ? null : copy(account);
    }

    /**
     * Copies of the transactions of the account with this e-mail, oldest first: its open carts
     * (transaction_status "TEMP") and its sent orders ("OK"), each with its lines under "carts".
     */
    public synchronized List<JSONObject> transactions(String email) {
        List<JSONObject> result = new ArrayList<>();
        JSONObject account = accounts.get(email);
        for (JSONObject t : transactions) {
            if (account != null && ownedBy(t, account)) {
                try {
                    result.add(copy(t).put("carts", new JSONArray(carts.get(t.optString("transaction_uxid")).toString())));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            synchronized (this) {
                if (path.startsWith("/images/")) {
                    body = image(path);
                    type = "image/png";
                } else if (path.equals("/onlineshop_privacy.txt")) {
                    body = Files.readAllBytes(DATA_DIR.resolve("onlineshop_privacy.txt"));
                    type = "text/plain; charset=utf-8";
                } else {
                    String name = path.replaceAll("^/+|/+$", "");
                    JSONObject answer = call(name, form(exchange), exchange);
                    body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        if (body == null) {
            code = 404;
            body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject call(String name, Map<String, String> form, HttpExchange exchange) throws Exception {
        switch (name) {
            case "account/account_signin": {
                JSONObject account = accounts.get(param(form, "email"));
                if (account == null || !account.getString("account_password").equals(param(form, "password"))) {
                    return answer("ERROR", "E-mail atau password salah").put("login_detail", "false");
                }
                return signIn(account, exchange, "Login berhasil, selamat datang " + account.optString("account_realname"));
            }
            case "account/account_signup":
                return signUp(form, exchange);
            case "account/account_lost": {
                String email = param(form, "email");
                return accounts.containsKey(email)
                        ? answer("OK", "Petunjuk reset password telah dikirim ke " + email)
                        : answer("ERROR", "E-mail " + email + " tidak terdaftar");
            }
            case "user/user_info":
                return isStore(param(form, "user_email"))
                        ? answer("OK", "").put("user", store) : answer("ERROR", "Toko tidak ditemukan");
            case "product/product_byuser_home":
                return home(form);
            case "product/product_byuser_list":
            case "product/product_byuser_search":
                return productList(form);
            case "product/category_byuser_list":
            case "product/category_byuser_search": {
                List<Object> found = new ArrayList<>();
                String search = param(form, "search").toLowerCase();
                for (String category : categories) {
                    if (isStore(param(form, "user_email")) && category.toLowerCase().contains(search)) {
                        found.add(new JSONObject().put("product_category_name", category));
                    }
                }
                return answer("OK", "").put("categorys", page(found, form));
            }
            default:
                break;
        }
        if (!name.startsWith("transaction/") && !name.equals("account/account_update")) return null;
        JSONObject me = signedIn(exchange);
        if (me == null) {
            return answer("NOT_LOGIN", "Silahkan login terlebih dahulu").put("login_detail", "false");
        }
        switch (name) {
            case "account/account_update":
                for (String field : PROFILE_FIELDS) {
                    if (form.containsKey("account_" + field)) me.put("account_" + field, form.get("account_" + field));
                }
                return answer("OK", "Profil telah disimpan").put("login_detail", loginDetail(me));
            case "transaction/cart_add_product":
                return cartAddProduct(me, form);
            case "transaction/cart_update":
            case "transaction/cart_delete": {
                JSONObject line = cartLine(me, param(form, "cart_uxid"));
                if (line == null) return answer("ERROR", "Barang tidak ada di daftar belanja");
                JSONObject t = transaction(me, line.getString("cart_transaction_uxid"));
                if (name.endsWith("cart_delete")) {
                    carts.get(t.getString("transaction_uxid")).remove(line);
                    return withCarts(total(t), "OK", line.optString("cart_product_name") + " telah dihapus");
                }
                double amount = number(param(form, "cart_amount"));
                if (amount <= 0) return withCarts(t, "ERROR", "Jumlah harus lebih dari 0");
                setAmount(line, amount).put("cart_note", form.getOrDefault("cart_note", line.optString("cart_note")));
                return withCarts(total(t), "OK", "Daftar belanja telah disimpan");
            }
            case "transaction/transaction_load": {
                JSONObject t = openCart(me, param(form, "user_email"));
                return t == null ? answer("ERROR", "Toko tidak ditemukan") : withCarts(t, "OK", "");
            }
            case "transaction/transaction_byuser_ok_list":
            case "transaction/transaction_byuser_ok_search":
                return orders(me, form);
            case "transaction/transaction_open":
            case "transaction/transaction_shipping":
            case "transaction/transaction_send":
            case "transaction/transaction_delete":
                return order(me, name, form);
            default:
                return null;
        }
    }

    /** The calls on one of the customer's transactions, by its uxid. */
    private JSONObject order(JSONObject me, String name, Map<String, String> form) throws Exception {
        String uxid = param(form, name.endsWith("transaction_shipping") ? "shipping_transaction_uxid" : "transaction_uxid");
        JSONObject t = transaction(me, uxid);
        if (t == null) return answer("ERROR", "Transaksi tidak ditemukan");
        if (name.endsWith("transaction_shipping")) {
            for (String field : SHIPPING_FIELDS) {
                t.put("transaction_shipping_" + field, param(form, "shipping_" + field));
            }
            return withCarts(t, "OK", "Alamat pengiriman telah disimpan");
        }
        if (name.endsWith("transaction_send")) return send(t);
        if (name.endsWith("transaction_delete")) {
            transactions.remove(t);
            carts.remove(uxid);
            return answer("OK", "Transaksi nomor " + t.optString("transaction_number") + " telah dihapus");
        }
        return withCarts(t, "OK", "");
    }

    private JSONObject signUp(Map<String, String> form, HttpExchange exchange) throws Exception {
        String email = param(form, "email").trim();
        String message = null;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            message = "Alamat e-mail tidak valid";
        } else if (accounts.containsKey(email)) {
            message = "E-mail " + email + " sudah terdaftar";
        } else if (param(form, "password").isEmpty()) {
            message = "Password harus diisi";
        }
        if (message != null) return answer("ERROR", message).put("login_detail", "false");
        JSONObject account = new JSONObject().put("account_uxid", newId("A"))
                .put("account_email", email).put("account_password", param(form, "password"))
                .put("account_realname", param(form, "realname")).put("account_level", "customer");
        accounts.put(email, account);
        return signIn(account, exchange, "Pendaftaran berhasil, selamat datang " + account.optString("account_realname"));
    }

    private JSONObject signIn(JSONObject account, HttpExchange exchange, String message) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.getString("account_email"));
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        return answer("OK", message).put("login_detail", loginDetail(account));
    }

    private JSONObject signedIn(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                    return accounts.get(sessions.get(pair[1]));
                }
            }
        }
        return null;
    }

    private JSONObject loginDetail(JSONObject account) throws Exception {
        JSONObject detail = new JSONObject();
        for (String field : ACCOUNT_FIELDS) {
            detail.put("login_account_" + field, account.optString("account_" + field));
        }
        return detail.put("login_account_photo", account.optString("account_logo"));
    }

    private JSONObject home(Map<String, String> form) throws Exception {
        String email;
        try {
            email = decrypt(param(form, "user_email"));
        } catch (Exception e) {
            email = "";
        }
        if (!isStore(email)) return answer("ERROR", "Toko tidak ditemukan");
        return answer("OK", "").put("user", store).put("terupdate", top("product_lastupdate"))
                .put("terlaris", top("product_sold")).put("terbaru", top("product_timestamp"));
    }

    /** Reverses the app's MCrypt: lowercase hex of AES/CBC/PKCS5Padding with the shared key and IV. */
    static String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).trim();
    }

    private JSONArray top(final String key) {
        List<JSONObject> sorted = new ArrayList<>(products);
        sorted.sort(Comparator.comparingDouble((JSONObject p) -> p.optDouble(key, 0)).reversed());
        return new JSONArray(sorted.subList(0, Math.min(PAGE_SIZE, sorted.size())));
    }

    private JSONObject productList(Map<String, String> form) throws Exception {
        String search = param(form, "search").toLowerCase();
        String category = param(form, "category_name");
        List<Object> found = new ArrayList<>();
        for (JSONObject p : products) {
            if (p.getString("user_email").equals(param(form, "user_email"))
                    && (category.isEmpty() || category.equals(p.getString("product_category_name")))
                    && (p.getString("product_name").toLowerCase().contains(search)
                    || p.getString("product_code").toLowerCase().contains(search))) {
                found.add(p);
            }
        }
        return answer("OK", "").put("products", page(found, form));
    }

    private JSONObject cartAddProduct(JSONObject me, Map<String, String> form) throws Exception {
        JSONObject product = null;
        for (JSONObject p : products) {
            if (p.getString("product_uxid").equals(param(form, "product_uxid"))
                    && p.getString("user_email").equals(param(form, "product_user_email"))) product = p;
        }
        if (product == null) return answer("ERROR", "Produk tidak ditemukan");
        JSONObject t = openCart(me, product.getString("user_email"));
        List<JSONObject> lines = carts.get(t.getString("transaction_uxid"));
        JSONObject line = null;
        for (JSONObject l : lines) {
            if (l.getString("cart_product_uxid").equals(product.getString("product_uxid"))) line = l;
        }
        if (line == null) {
            line = stamp(new JSONObject(), "cart_").put("cart_uxid", newId("CART"))
                    .put("cart_transaction_uxid", t.getString("transaction_uxid"))
                    .put("cart_account_uxid", me.getString("account_uxid"))
                    .put("cart_user_email", product.getString("user_email"))
                    .put("cart_product_uxid", product.getString("product_uxid"))
                    .put("cart_product_code", product.getString("product_code"))
                    .put("cart_product_name", product.getString("product_name"))
                    .put("cart_product_unit", product.getString("product_unit"))
                    .put("cart_product_weight", product.optDouble("product_weight", 0))
                    .put("cart_product_price", product.optDouble("product_sale_price", 0))
                    .put("cart_amount", 0).put("cart_note", "").put("cart_status", "TEMP");
            lines.add(line);
        }
        setAmount(line, line.optDouble("cart_amount", 0) + 1);
        return withCarts(total(t), "OK", product.getString("product_name") + " masuk ke daftar belanja");
    }

    /** The customer's open cart (status TEMP) at this store, made when there is none. */
    private JSONObject openCart(JSONObject me, String storeEmail) throws Exception {
        if (!isStore(storeEmail)) return null;
        for (JSONObject t : transactions) {
            if (ownedBy(t, me) && t.getString("transaction_user_email").equals(storeEmail)
                    && t.getString("transaction_status").equals("TEMP")) return t;
        }
        JSONObject t = stamp(new JSONObject(), "transaction_").put("transaction_uxid", newId("TRS"))
                .put("transaction_account_uxid", me.getString("account_uxid"))
                .put("transaction_user_email", storeEmail)
                .put("transaction_user_store_name", store.optString("user_store_name"))
                .put("transaction_user_store_phone", store.optString("user_store_phone"))
                .put("transaction_number", "").put("transaction_shipping_cost", 0)
                .put("transaction_note", "").put("transaction_status", "TEMP");
        for (String field : SHIPPING_FIELDS) {
            String value = field.equals("email") ? me.getString("account_email") : me.optString("account_" + field);
            t.put("transaction_customer_" + field, value).put("transaction_shipping_" + field, value);
        }
        transactions.add(t);
        carts.put(t.getString("transaction_uxid"), new ArrayList<JSONObject>());
        return total(t);
    }

    private JSONObject send(JSONObject t) throws Exception {
        List<JSONObject> lines = carts.get(t.getString("transaction_uxid"));
        if (lines.isEmpty()) return withCarts(t, "ERROR", "Belum ada daftar belanja");
        if (t.getString("transaction_status").equals("TEMP")) {
            stamp(t, "transaction_").put("transaction_status", "OK")
                    .put("transaction_number", String.format("%04d", ++lastNumber));
            for (JSONObject line : lines) line.put("cart_status", "OK");
        }
        return withCarts(t, "OK", "Pesanan nomor " + t.getString("transaction_number") + " telah dikirim ke "
                + t.optString("transaction_user_store_name"));
    }

    private JSONObject orders(JSONObject me, Map<String, String> form) throws Exception {
        String search = param(form, "search").toLowerCase();
        List<Object> found = new ArrayList<>();
        for (JSONObject t : transactions) {
            if (ownedBy(t, me) && t.getString("transaction_status").equals("OK")
                    && t.getString("transaction_user_email").equals(param(form, "user_email"))
                    && (search.isEmpty() || matches(t, search))) found.add(t);
        }
        found.sort(Comparator.comparing((Object t) -> ((JSONObject) t).optString("transaction_number")).reversed());
        return answer("OK", "").put("transactions", page(found, form));
    }

    /** An order matches a search by its number or by a line's product name or code. */
    private boolean matches(JSONObject t, String search) {
        if (t.optString("transaction_number").contains(search)) return true;
        for (JSONObject line : carts.get(t.optString("transaction_uxid"))) {
            if (line.optString("cart_product_name").toLowerCase().contains(search)
                    || line.optString("cart_product_code").toLowerCase().contains(search)) return true;
        }
        return false;
    }

    private JSONObject transaction(JSONObject me, String uxid) {
        for (JSONObject t : transactions) {
            if (ownedBy(t, me) && t.optString("transaction_uxid").equals(uxid)) return t;
        }
        return null;
    }

    private JSONObject cartLine(JSONObject me, String uxid) {
        for (JSONObject t : transactions) {
            if (!ownedBy(t, me)) continue;
            for (JSONObject line : carts.get(t.optString("transaction_uxid"))) {
                if (line.optString("cart_uxid").equals(uxid)) return line;
            }
        }
        return null;
    }

    private static boolean ownedBy(JSONObject t, JSONObject account) {
        return t.optString("transaction_account_uxid").equals(account.optString("account_uxid"));
    }

    private static JSONObject setAmount(JSONObject line, double amount) throws Exception {
        return line.put("cart_amount", amount)
                .put("cart_value", amount * line.optDouble("cart_product_price", 0))
                .put("cart_weight", amount * line.optDouble("cart_product_weight", 0));
    }

    /** Sets the transaction's value and weight to the sums of its lines; total adds shipping. */
    private JSONObject total(JSONObject t) throws Exception {
        double value = 0;
        double weight = 0;
        for (JSONObject line : carts.get(t.getString("transaction_uxid"))) {
            value += line.optDouble("cart_value", 0);
            weight += line.optDouble("cart_weight", 0);
        }
        return t.put("transaction_value", value).put("transaction_weight", weight)
                .put("transaction_total", value + t.optDouble("transaction_shipping_cost", 0));
    }

    private JSONObject withCarts(JSONObject t, String status, String message) throws Exception {
        return answer(status, message).put("transaction", t)
                .put("carts", new JSONArray(carts.get(t.getString("transaction_uxid"))));
    }

    private static JSONObject stamp(JSONObject o, String prefix) throws Exception {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        return o.put(prefix + "timestamp", (int) (now / 1000))
                .put(prefix + "day", new SimpleDateFormat("dd").format(date))
                .put(prefix + "month", new SimpleDateFormat("MM").format(date))
                .put(prefix + "year", new SimpleDateFormat("yyyy").format(date))
                .put(prefix + "date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date));
    }

    private byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean small = name.startsWith("100_");
        String base = small ? name.substring(4) : name;
        boolean known = false;
        if (path.startsWith("/images/user/")) {
            known = small && base.equals(store.optString("user_store_logo"));
        } else if (path.startsWith("/images/product/")) {
            for (JSONObject p : products) known |= base.equals(p.optString("product_image"));
        }
        if (!known || base.isEmpty()) return null;
        int size = small ? 100 : 300;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, Color.HSBtoRGB((base.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String storeEmail() {
        return store.optString("user_email");
    }

    private boolean isStore(String email) {
        return storeEmail().equals(email);
    }

    private String newId(String prefix) {
        return prefix + String.format("%04d", ++lastId);
    }

    private static JSONArray page(List<Object> items, Map<String, String> form) {
        int from = Math.min(items.size(), Math.max(0, (int) number(param(form, "last_count"))));
        return new JSONArray(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    private static JSONObject answer(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String param(Map<String, String> form, String key) {
        return form.getOrDefault(key, "");
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
