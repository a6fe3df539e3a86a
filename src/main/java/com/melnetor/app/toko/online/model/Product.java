/*
 * Holds one product record as plain mutable fields and converts it to and from a flat JSON object.
 * A new instance either gets a fresh generated uxid and the current timestamp from TimeFunc, or is
 * filled from a JSON string key by key, where any absent or unreadable key leaves that field at
 * its default. toJSON writes every field back under the same keys the String constructor reads, so
 * new Product(p.getString()) rebuilds the same field values when all of them serialize. Setters
 * and getters store and return values as given, with no validation and no derived values.
 */
package com.melnetor.app.toko.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    /**
     * String fields default to the empty string, so getters return "" rather than null unless a
     * caller passes null to a setter; org.json's put drops a null value, so such a field reads
     * back as "" after a round trip.
     */
    private String user_email = "", user_latitude = "", user_longitude = "";
    private String id = "", type = "", category_name = "", latitude = "", longitude = "";
    private String uxid = "", code = "", name = "", info = "", detail = "", image = "", unit = "";
    /**
     * Numeric fields default to 0; stock_in, stock_out and stock_amount are stored independently,
     * and nothing in the class computes one from the others.
     */
    private double weight = 0, base_price = 0, sale_price = 0, stock_in = 0, stock_out = 0, stock_amount = 0, value = 0;
    /**
     * Stored as an int; the no-arg constructor fills it from TimeFunc.getTimestamp, and the JSON
     * constructor fills it from product_timestamp.
     */
    private int timestamp = 0;

    /**
     * Only this constructor generates a uxid with the PRD prefix; the JSON constructor never does,
     * so its uxid stays "" unless product_uxid is present.
     */
    public Product() {
        uxid = TimeFunc.generateId("PRD");
        timestamp = TimeFunc.getTimestamp();
    }

    /**
     * Fills fields from a JSON object string one key at a time. Example: {"product_name":"Tea"}
     * yields name "Tea", every other string "", every number 0, and uxid "" and timestamp 0 rather
     * than generated values.
     */
    public Product(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Text that is not a JSON object ends construction here, leaving every field at its
            // declared default.
            return;
        }

        // Each key sits in its own try block so one missing or wrongly typed value skips only that
        // field instead of aborting the rest.
        try {
            this.user_email = jsonObj.getString("user_email");
        } catch (JSONException e){}

        try {
            this.user_latitude = jsonObj.getString("user_latitude");
        } catch (JSONException e){}

        try {
            this.user_longitude = jsonObj.getString("user_longitude");
        } catch (JSONException e){}

        // The id comes from product_id, while the three user fields use unprefixed keys; toJSON
        // mirrors exactly this mapping.
        try {
            this.id = jsonObj.getString("product_id");
        } catch (JSONException e){}

        try {
            this.type = jsonObj.getString("product_type");
        } catch (JSONException e){}

        try {
            this.category_name = jsonObj.getString("product_category_name");
        } catch (JSONException e){}

        try {
            this.latitude = jsonObj.getString("product_latitude");
        } catch (JSONException e){}

        try {
            this.longitude = jsonObj.getString("product_longitude");
        } catch (JSONException e){}

        try {
            this.uxid = jsonObj.getString("product_uxid");
        } catch (JSONException e){}

        try {
            this.code = jsonObj.getString("product_code");
        } catch (JSONException e){}

        try {
            this.name = jsonObj.getString("product_name");
        } catch (JSONException e){}

        try {
            this.info = jsonObj.getString("product_info");
        } catch (JSONException e) {}

        try {
            this.detail = jsonObj.getString("product_detail");
        } catch (JSONException e) {}

        try {
            this.image = jsonObj.getString("product_image");
        } catch (JSONException e){}

        try {
            this.unit = jsonObj.getString("product_unit");
        } catch (JSONException e){}

        // getDouble throws JSONException when the value is absent or cannot be read as a number,
        // so such a weight stays 0.
        try {
            this.weight = jsonObj.getDouble("product_weight");
        } catch (JSONException e){}

        try {
            this.base_price = jsonObj.getDouble("product_base_price");
        } catch (JSONException e){}

        try {
            this.sale_price = jsonObj.getDouble("product_sale_price");
        } catch (JSONException e){}

        try {
            this.stock_in = jsonObj.getDouble("product_stock_in");
        } catch (JSONException e){}

        try {
            this.stock_out = jsonObj.getDouble("product_stock_out");
        } catch (JSONException e){}

        try {
            this.stock_amount = jsonObj.getDouble("product_stock_amount");
        } catch (JSONException e){}

        try {
            this.value = jsonObj.getDouble("product_value");
        } catch (JSONException e){}

        // A missing or non-numeric product_timestamp leaves timestamp at 0.
        try {
            this.timestamp = jsonObj.getInt("product_timestamp");
        } catch (JSONException e){}
    }

    public void setUserEmail(String user_email) {
        this.user_email = user_email;
    }

    public String getUserEmail() {
        return this.user_email;
    }

    public void setUserLatitude(String user_latitude) {
        this.user_latitude = user_latitude;
    }

    public String getUserLatitude() {
        return this.user_latitude;
    }

    public void setUserLongitude(String user_longitude) {
        this.user_longitude = user_longitude;
    }

    public String getUserLongitude() {
        return this.user_longitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public String getCategoryName() {
        return this.category_name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getUxid() {
        return this.uxid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return this.info;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return this.image;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setBasePrice(double base_price) {
        this.base_price = base_price;
    }

    public double getBasePrice() {
        return this.base_price;
    }

    public void setSalePrice(double sale_price) {
        this.sale_price = sale_price;
    }

    public double getSalePrice() {
        return this.sale_price;
    }

    public void setStockIn(double stock_in) {
        this.stock_in = stock_in;
    }

    public double getStockIn() {
        return this.stock_in;
    }

    public void setStockOut(double stock_out) {
        this.stock_out = stock_out;
    }

    public double getStockOut() {
        return this.stock_out;
    }

    public void setStockAmount(double stock_amount) {
        this.stock_amount = stock_amount;
    }

    public double getStockAmount() {
        return this.stock_amount;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    /**
     * Builds a new JSONObject on every call, so changes to the returned object do not touch this
     * Product; it writes the same keys the JSON constructor reads.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        // org.json's put throws for a NaN or infinite double; the catch then returns the object
        // holding only the keys put before that point.
        try {
            jsonObj.put("user_email", user_email);
            jsonObj.put("user_latitude", user_latitude);
            jsonObj.put("user_longitude", user_longitude);
            jsonObj.put("product_id", id);
            jsonObj.put("product_type", type);
            jsonObj.put("product_category_name", category_name);
            jsonObj.put("product_latitude", latitude);
            jsonObj.put("product_longitude", longitude);
            jsonObj.put("product_uxid", uxid);
            jsonObj.put("product_code", code);
            jsonObj.put("product_name", name);
            jsonObj.put("product_info", info);
            jsonObj.put("product_detail", detail);
            jsonObj.put("product_image", image);
            jsonObj.put("product_unit", unit);
            jsonObj.put("product_weight", weight);
            jsonObj.put("product_base_price", base_price);
            jsonObj.put("product_sale_price", sale_price);
            jsonObj.put("product_stock_in", stock_in);
            jsonObj.put("product_stock_out", stock_out);
            jsonObj.put("product_stock_amount", stock_amount);
            jsonObj.put("product_value", value);
            jsonObj.put("product_timestamp", timestamp);
        }
        catch (JSONException ex){}

        return jsonObj;
    }

    /**
     * Returns the compact JSON text of toJSON, which the String constructor accepts to rebuild the
     * product.
     */
    public String getString() {
        return this.toJSON().toString();
    }
}
