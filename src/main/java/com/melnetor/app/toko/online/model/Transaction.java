/*
 * Holds one transaction record: store and account identifiers, customer and shipping contacts with
 * five address lines each, money and weight amounts, a note, a status and its time. A new instance
 * gets a generated uxid with the TRS prefix and the current timestamp, from which day, month, year
 * and date are derived through TimeFunc. The String constructor fills fields from a JSON object
 * key by key, and toJSON writes them back under the same transaction_-prefixed keys, so getString
 * output can rebuild the record. Only setTimestamp keeps the four date fields in step with
 * timestamp; every other setter stores its value alone.
 */
package com.melnetor.app.toko.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {

    /**
     * All string fields start as the empty string, so unset fields serialize as "" rather than
     * being left out.
     */
    private String id = "", account_uxid = "", user_email = "", user_store_name = "", user_store_phone = "";
    /**
     * uxid is generated with the TRS prefix by the no-arg constructor; number is never generated
     * and stays "" until it is set or read from transaction_number.
     */
    private String uxid = "", number = "";
    /**
     * Customer contact and five free-form address lines; none is validated or required.
     */
    private String customer_email = "", customer_realname = "", customer_phone = "", customer_company = "";
    private String customer_address1 = "", customer_address2 = "", customer_address3 = "", customer_address4 = "", customer_address5 = "";
    /**
     * Shipping contact fields parallel the customer ones but add shipping_code and shipping_email,
     * and they are never copied from the customer fields.
     */
    private String shipping_realname = "", shipping_code = "", shipping_phone = "", shipping_company = "", shipping_email = "";
    private String shipping_address1 = "", shipping_address2 = "", shipping_address3 = "", shipping_address4 = "", shipping_address5 = "";
    /**
     * shipping_cost, weight, value and total are stored as given; the class never adds them or
     * checks them against each other, so total need not equal value plus shipping_cost.
     */
    private double shipping_cost = 0, weight = 0, value = 0, total = 0;
    /**
     * Text forms of timestamp as produced by TimeFunc; they stay consistent with it only when set
     * through the no-arg constructor or setTimestamp.
     */
    private String day = "", month = "", year = "", date = "";
    /**
     * int timestamp from TimeFunc.getTimestamp; it is the sole input whenever the four date
     * strings are derived.
     */
    private int timestamp = 0;
    private String note = "";

    /**
     * Starts as TEMP both for new instances and for JSON input that lacks transaction_status or
     * cannot be parsed.
     */
    private String status = "TEMP";

    /**
     * timestamp is assigned before the four TimeFunc calls because each derives its field from it;
     * calling them first would derive day, month, year and date from 0.
     */
    public Transaction() {
        uxid = TimeFunc.generateId("TRS");
        timestamp = TimeFunc.getTimestamp();
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
        date = TimeFunc.getDateTime(timestamp);
    }

    /**
     * Fills fields from a JSON object string without generating a uxid or timestamp, so absent
     * keys keep their declared defaults: "" for strings, 0 for numbers, TEMP for status. Example:
     * {"transaction_number":"7"} gives number "7", uxid "" and timestamp 0.
     */
    public Transaction(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Text that is not a JSON object stops construction here, leaving every field at its
            // default, including status TEMP.
            return;
        }

        // Each key is read in its own try block so a missing or wrongly typed value skips just
        // that field and parsing continues.
        try {
            this.id = jsonObj.getString("transaction_id");
        } catch (JSONException e){}

        try {
            this.account_uxid = jsonObj.getString("transaction_account_uxid");
        } catch (JSONException e){}

        try {
            this.user_email = jsonObj.getString("transaction_user_email");
        } catch (JSONException e){}

        try {
            this.user_store_name = jsonObj.getString("transaction_user_store_name");
        } catch (JSONException e){}

        try {
            this.user_store_phone = jsonObj.getString("transaction_user_store_phone");
        } catch (JSONException e){}

        try {
            this.uxid = jsonObj.getString("transaction_uxid");
        } catch (JSONException e){}

        try {
            this.number = jsonObj.getString("transaction_number");
        } catch (JSONException e){}

        try {
            this.customer_email = jsonObj.getString("transaction_customer_email");
        } catch (JSONException e){}

        try {
            this.customer_realname = jsonObj.getString("transaction_customer_realname");
        } catch (JSONException e){}

        try {
            this.customer_phone = jsonObj.getString("transaction_customer_phone");
        } catch (JSONException e){}

        try {
            this.customer_company = jsonObj.getString("transaction_customer_company");
        } catch (JSONException e){}

        try {
            this.customer_address1 = jsonObj.getString("transaction_customer_address1");
        } catch (JSONException e){}

        try {
            this.customer_address2 = jsonObj.getString("transaction_customer_address2");
        } catch (JSONException e){}

        try {
            this.customer_address3 = jsonObj.getString("transaction_customer_address3");
        } catch (JSONException e){}

        try {
            this.customer_address4 = jsonObj.getString("transaction_customer_address4");
        } catch (JSONException e){}

        try {
            this.customer_address5 = jsonObj.getString("transaction_customer_address5");
        } catch (JSONException e){}

        try {
            this.shipping_realname = jsonObj.getString("transaction_shipping_realname");
        } catch (JSONException e){}

        try {
            this.shipping_code = jsonObj.getString("transaction_shipping_code");
        } catch (JSONException e){}

        try {
            this.shipping_phone = jsonObj.getString("transaction_shipping_phone");
        } catch (JSONException e){}

        try {
            this.shipping_company = jsonObj.getString("transaction_shipping_company");
        } catch (JSONException e){}

        try {
            this.shipping_email = jsonObj.getString("transaction_shipping_email");
        } catch (JSONException e){}

        try {
            this.shipping_address1 = jsonObj.getString("transaction_shipping_address1");
        } catch (JSONException e){}

        try {
            this.shipping_address2 = jsonObj.getString("transaction_shipping_address2");
        } catch (JSONException e){}

        try {
            this.shipping_address3 = jsonObj.getString("transaction_shipping_address3");
        } catch (JSONException e){}

        try {
            this.shipping_address4 = jsonObj.getString("transaction_shipping_address4");
        } catch (JSONException e){}

        try {
            this.shipping_address5 = jsonObj.getString("transaction_shipping_address5");
        } catch (JSONException e){}

        // getDouble throws when the value is absent or not numeric, leaving the amount at 0.
        try {
            this.shipping_cost = jsonObj.getDouble("transaction_shipping_cost");
        } catch (JSONException e){}

        try {
            this.weight = jsonObj.getDouble("transaction_weight");
        } catch (JSONException e){}

        try {
            this.value = jsonObj.getDouble("transaction_value");
        } catch (JSONException e){}

        try {
            this.total = jsonObj.getDouble("transaction_total");
        } catch (JSONException e){}

        // day, month, year and date are taken as stored and are not recomputed from
        // transaction_timestamp, so a JSON object carrying only the timestamp leaves all four as
        // "".
        try {
            this.day = jsonObj.getString("transaction_day");
        } catch (JSONException e){}

        try {
            this.month = jsonObj.getString("transaction_month");
        } catch (JSONException e){}

        try {
            this.year = jsonObj.getString("transaction_year");
        } catch (JSONException e){}

        try {
            this.date = jsonObj.getString("transaction_date");
        } catch (JSONException e){}

        // Assigned directly rather than through setTimestamp, so the date fields read above are
        // not overwritten.
        try {
            this.timestamp = jsonObj.getInt("transaction_timestamp");
        } catch (JSONException e){}

        try {
            this.note = jsonObj.getString("transaction_note");
        } catch (JSONException e){}

        // Overrides the TEMP default only when the key is present and getString succeeds.
        try {
            this.status = jsonObj.getString("transaction_status");
        } catch (JSONException e){}

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * account_uxid is kept apart from this transaction's own uxid and serialized as
     * transaction_account_uxid.
     */
    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public String getAccountUxid() {
        return this.account_uxid;
    }

    public void setUserEmail(String user_email) {
        this.user_email = user_email;
    }

    public String getUserEmail() {
        return this.user_email;
    }

    public void setUserStoreName(String user_store_name) {
        this.user_store_name = user_store_name;
    }

    public String getUserStoreName() {
        return this.user_store_name;
    }

    public void setUserStorePhone(String user_store_phone) {
        this.user_store_phone = user_store_phone;
    }

    public String getUserStorePhone() {
        return this.user_store_phone;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getUxid() {
        return this.uxid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }

    public void setCustomerEmail(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getCustomerEmail() {
        return this.customer_email;
    }

    public void setCustomerRealname(String customer_realname) {
        this.customer_realname = customer_realname;
    }

    public String getCustomerRealname() {
        return this.customer_realname;
    }

    public void setCustomerPhone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getCustomerPhone() {
        return this.customer_phone;
    }

    public void setCustomerCompany(String customer_company) {
        this.customer_company = customer_company;
    }

    public String getCustomerCompany() {
        return this.customer_company;
    }

    public void setCustomerAddress1(String customer_address1) {
        this.customer_address1 = customer_address1;
    }

    public String getCustomerAddress1() {
        return this.customer_address1;
    }

    public void setCustomerAddress2(String customer_address2) {
        this.customer_address2 = customer_address2;
    }

    public String getCustomerAddress2() {
        return this.customer_address2;
    }

    public void setCustomerAddress3(String customer_address3) {
        this.customer_address3 = customer_address3;
    }

    public String getCustomerAddress3() {
        return this.customer_address3;
    }

    public void setCustomerAddress4(String customer_address4) {
        this.customer_address4 = customer_address4;
    }

    public String getCustomerAddress4() {
        return this.customer_address4;
    }

    public void setCustomerAddress5(String customer_address5) {
        this.customer_address5 = customer_address5;
    }

    public String getCustomerAddress5() {
        return this.customer_address5;
    }

    public void setShippingRealname(String shipping_realname) {
        this.shipping_realname = shipping_realname;
    }

    public String getShippingRealname() {
        return this.shipping_realname;
    }

    public void setShippingCode(String shipping_code) {
        this.shipping_code = shipping_code;
    }

    public String getShippingCode() {
        return this.shipping_code;
    }

    public void setShippingPhone(String shipping_phone) {
        this.shipping_phone = shipping_phone;
    }

    public String getShippingPhone() {
        return this.shipping_phone;
    }

    public void setShippingCompany(String shipping_company) {
        this.shipping_company = shipping_company;
    }

    public String getShippingCompany() {
        return this.shipping_company;
    }

    public void setShippingEmail(String shipping_email) {
        this.shipping_email = shipping_email;
    }

    public String getShippingEmail() {
        return this.shipping_email;
    }

    public void setShippingAddress1(String shipping_address1) {
        this.shipping_address1 = shipping_address1;
    }

    public String getShippingAddress1() {
        return this.shipping_address1;
    }

    public void setShippingAddress2(String shipping_address2) {
        this.shipping_address2 = shipping_address2;
    }

    public String getShippingAddress2() {
        return this.shipping_address2;
    }

    public void setShippingAddress3(String shipping_address3) {
        this.shipping_address3 = shipping_address3;
    }

    public String getShippingAddress3() {
        return this.shipping_address3;
    }

    public void setShippingAddress4(String shipping_address4) {
        this.shipping_address4 = shipping_address4;
    }

    public String getShippingAddress4() {
        return this.shipping_address4;
    }

    public void setShippingAddress5(String shipping_address5) {
        this.shipping_address5 = shipping_address5;
    }

    public String getShippingAddress5() {
        return this.shipping_address5;
    }

    public void setShippingCost(double shipping_cost) {
        this.shipping_cost = shipping_cost;
    }

    public double getShippingCost() {
        return this.shipping_cost;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal() {
        return this.total;
    }

    /**
     * Sets day alone, so it can disagree with timestamp, and a later setTimestamp call overwrites
     * it; the same holds for setMonth, setYear and setDate.
     */
    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return this.day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return this.month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return this.year;
    }

    /**
     * Stores the text as given; it is not parsed back into timestamp, which stays unchanged.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    /**
     * Assigns timestamp and then recomputes day, month, year and date from it, replacing any
     * values set earlier with setDay, setMonth, setYear or setDate. Call those setters after this
     * one to keep custom values.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;

        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
        this.date = TimeFunc.getDateTime(timestamp);
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Any string is accepted; the class does not restrict status to a set of known values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Builds a fresh JSONObject on each call, writing every field under the key the String
     * constructor reads, so new Transaction(t.getString()) restores the same field values when
     * every value serializes.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        // put rejects a NaN or infinite double with JSONException; the catch then returns the
        // object holding only the keys put before the failing one. For example, a NaN
        // shipping_cost drops that key and every key after it.
        try {
            jsonObj.put("transaction_id", id);
            jsonObj.put("transaction_account_uxid", account_uxid);
            jsonObj.put("transaction_user_email", user_email);
            jsonObj.put("transaction_user_store_name", user_store_name);
            jsonObj.put("transaction_user_store_phone", user_store_phone);
            jsonObj.put("transaction_uxid", uxid);
            jsonObj.put("transaction_number", number);
            jsonObj.put("transaction_customer_email", customer_email);
            jsonObj.put("transaction_customer_realname", customer_realname);
            jsonObj.put("transaction_customer_phone", customer_phone);
            jsonObj.put("transaction_customer_company", customer_company);
            jsonObj.put("transaction_customer_address1", customer_address1);
            jsonObj.put("transaction_customer_address2", customer_address2);
            jsonObj.put("transaction_customer_address3", customer_address3);
            jsonObj.put("transaction_customer_address4", customer_address4);
            jsonObj.put("transaction_customer_address5", customer_address5);
            jsonObj.put("transaction_shipping_realname", shipping_realname);
            jsonObj.put("transaction_shipping_code", shipping_code);
            jsonObj.put("transaction_shipping_phone", shipping_phone);
            jsonObj.put("transaction_shipping_company", shipping_company);
            jsonObj.put("transaction_shipping_email", shipping_email);
            jsonObj.put("transaction_shipping_address1", shipping_address1);
            jsonObj.put("transaction_shipping_address2", shipping_address2);
            jsonObj.put("transaction_shipping_address3", shipping_address3);
            jsonObj.put("transaction_shipping_address4", shipping_address4);
            jsonObj.put("transaction_shipping_address5", shipping_address5);
            jsonObj.put("transaction_shipping_cost", shipping_cost);
            jsonObj.put("transaction_weight", weight);
            jsonObj.put("transaction_value", value);
            jsonObj.put("transaction_total", total);
            jsonObj.put("transaction_day", day);
            jsonObj.put("transaction_month", month);
            jsonObj.put("transaction_year", year);
            jsonObj.put("transaction_date", date);
            jsonObj.put("transaction_timestamp", timestamp);
            jsonObj.put("transaction_note", note);
            jsonObj.put("transaction_status", status);
        }
        catch (JSONException ex){}

        return jsonObj;
    }

    /**
     * Returns the compact JSON text of toJSON, the format the String constructor parses.
     */
    public String getString() {
        return this.toJSON().toString();
    }
}
