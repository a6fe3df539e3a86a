/*
 * Holds a store account's profile as plain strings plus two integer times, and converts it to and
 * from a flat JSON object whose keys are the field names prefixed with user_. The String
 * constructor reads exactly the keys that toJSON writes, so getString output can be stored and
 * later rebuilt into an object with the same values. Each key is read on its own, so a missing or
 * unreadable key only leaves that one field at its default. The map coordinate getters do not
 * simply return their fields: they fall back to the plain latitude and longitude unless the stored
 * map longitude counts as positive.
 */
package com.melnetor.app.toko.online.model;

import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every String field starts non-null, so getters and toJSON never see null unless a setter is
 * given null.
 */
public class User {
    private String id = "";
    private String email = "";
    private String store_logo = "";
    private String store_cover = "";
    private String store_category = "";
    private String store_type = "";
    private String store_owner = "";
    private String store_name = "";
    private String store_about = "";
    private String store_phone = "";
    private String store_company = "";
    private String store_address = "";
    private String store_address1 = "";
    private String store_address2 = "";
    private String store_address3 = "";
    private String store_address4 = "";
    private String store_address5 = "";
    /**
     * Starts at "0" rather than empty so the positive-longitude test in the map getters fails by
     * default and they return the plain coordinates.
     */
    private String store_map_latitude = "0";
    private String store_map_longitude = "0";
    private String store_map_address = "";
    private String msgid = "";
    private String latitude = "";
    private String longitude = "";
    private String verified = "";
    private String block = "";
    /**
     * Both times are ints, read with getInt and written as JSON numbers rather than strings like
     * the other fields.
     */
    private int lastupdate = 0;
    private int timestamp = 0;

    //constructors
    public User() {
        // Only this constructor stamps the current time; the JSON constructor leaves timestamp at
        // 0 unless user_timestamp is present.
        timestamp = TimeFunc.getTimestamp();
    }
    public User(String jsonString){
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            // On malformed input the object keeps every default, including timestamp 0, and no
            // error reaches the caller, so a bad string cannot be told apart from an empty
            // profile.
            return;
        }

        // Each key has its own try so that one absent key does not stop the remaining fields from
        // being read.
        try {    id = json.getString("user_id");    } catch (JSONException e){}
        try {    email = json.getString("user_email");    } catch (JSONException e){}
        try {    store_logo = json.getString("user_store_logo");    } catch (JSONException e){}
        try {    store_cover = json.getString("user_store_cover");    } catch (JSONException e){}
        try {    store_category = json.getString("user_store_category");    } catch (JSONException e){}
        try {    store_type = json.getString("user_store_type");    } catch (JSONException e){}
        try {    store_owner = json.getString("user_store_owner");    } catch (JSONException e){}
        try {    store_name = json.getString("user_store_name");    } catch (JSONException e){}
        try {    store_about = json.getString("user_store_about");    } catch (JSONException e){}
        try {    store_phone = json.getString("user_store_phone");    } catch (JSONException e){}
        try {    store_company = json.getString("user_store_company");    } catch (JSONException e){}
        try {    store_address = json.getString("user_store_address");    } catch (JSONException e){}
        try {    store_address1 = json.getString("user_store_address1");    } catch (JSONException e){}
        try {    store_address2 = json.getString("user_store_address2");    } catch (JSONException e){}
        try {    store_address3 = json.getString("user_store_address3");    } catch (JSONException e){}
        try {    store_address4 = json.getString("user_store_address4");    } catch (JSONException e){}
        try {    store_address5 = json.getString("user_store_address5");    } catch (JSONException e){}
        try {    store_map_latitude = json.getString("user_store_map_latitude");    } catch (JSONException e){}
        try {    store_map_longitude = json.getString("user_store_map_longitude");    } catch (JSONException e){}
        try {    store_map_address = json.getString("user_store_map_address");    } catch (JSONException e){}
        try {    msgid = json.getString("user_msgid");    } catch (JSONException e){}
        try {    latitude = json.getString("user_latitude");    } catch (JSONException e){}
        try {    longitude = json.getString("user_longitude");    } catch (JSONException e){}
        try {    verified = json.getString("user_verified");    } catch (JSONException e){}
        try {    block = json.getString("user_block");    } catch (JSONException e){}
        // A value that cannot be read as an int throws here and leaves the field at 0.
        try {    lastupdate = json.getInt("user_lastupdate");    } catch (JSONException e){}
        try {    timestamp = json.getInt("user_timestamp");    } catch (JSONException e){}
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return this.email;
    }

    public void setStoreLogo(String store_logo) {
        this.store_logo = store_logo;
    }
    public String getStoreLogo() {
        return this.store_logo;
    }

    public void setUserStoreCover(String store_cover) {
        this.store_cover = store_cover;
    }
    public String getUserStoreCover() {
        return this.store_cover;
    }

    public void setStoreCategory(String store_category) {
        this.store_category = store_category;
    }
    public String getStoreCategory() {
        return this.store_category;
    }

    public void setStoreType(String store_type) {
        this.store_type = store_type;
    }
    public String getStoreType() {
        return this.store_type;
    }

    public void setStoreOwner(String store_owner) {
        this.store_owner = store_owner;
    }
    public String getStoreOwner() {
        return this.store_owner;
    }

    public void setStoreName(String store_name) {
        this.store_name = store_name;
    }
    public String getStoreName() {
        return this.store_name;
    }

    public void setStoreAbout(String store_about) {
        this.store_about = store_about;
    }
    public String getStoreAbout() {
        return this.store_about;
    }

    public void setStorePhone(String store_phone) {
        this.store_phone = store_phone;
    }
    public String getStorePhone() {
        return this.store_phone;
    }

    public void setStoreCompany(String store_company) {
        this.store_company = store_company;
    }
    public String getStoreCompany() {
        return this.store_company;
    }

    public void setStoreAddress(String store_address) {
        this.store_address = store_address;
    }
    public String getStoreAddress() {
        return this.store_address;
    }

    public void setStoreAddress1(String store_address1) {
        this.store_address1 = store_address1;
    }
    public String getStoreAddress1() {
        return this.store_address1;
    }

    public void setStoreAddress2(String store_address2) {
        this.store_address2 = store_address2;
    }
    public String getStoreAddress2() {
        return this.store_address2;
    }

    public void setStoreAddress3(String store_address3) {
        this.store_address3 = store_address3;
    }
    public String getStoreAddress3() {
        return this.store_address3;
    }

    public void setStoreAddress4(String store_address4) {
        this.store_address4 = store_address4;
    }
    public String getStoreAddress4() {
        return this.store_address4;
    }

    public void setStoreAddress5(String store_address5) {
        this.store_address5 = store_address5;
    }
    public String getStoreAddress5() {
        return this.store_address5;
    }

    public void setStoreMapLatitude(String store_map_latitude) {
        this.store_map_latitude = store_map_latitude;
    }
    /**
     * Chooses the source by testing store_map_longitude, not store_map_latitude, so both map
     * getters switch together. Example: with store_map_longitude "106" and store_map_latitude
     * "-6", this returns "-6"; with the default "0" it returns the plain latitude field instead.
     */
    public String getStoreMapLatitude() {
        String slatitude = latitude;
        if (StringFunc.toInt(this.store_map_longitude) > 0) {
            slatitude = this.store_map_latitude;
        }
        return slatitude;
    }

    public void setStoreMapLongitude(String store_map_longitude) {
        this.store_map_longitude = store_map_longitude;
    }
    /**
     * Uses the same test as getStoreMapLatitude, so the pair always comes from one source: the map
     * fields when store_map_longitude is positive, otherwise the plain latitude and longitude.
     */
    public String getStoreMapLongitude() {
        String slongitude = longitude;
        if (StringFunc.toInt(this.store_map_longitude) > 0) {
            slongitude = this.store_map_longitude;
        }
        return slongitude;
    }

    public void setStoreMapAddress(String store_map_address) {
        this.store_map_address = store_map_address;
    }
    public String getStoreMapAddress() {
        return this.store_map_address;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }
    public String getMsgid() {
        return this.msgid;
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

    public void setVerified(String verified) {
        this.verified = verified;
    }
    public String getVerified() {
        return this.verified;
    }

    public void setBlock(String block) {
        this.block = block;
    }
    public String getBlock() {
        return this.block;
    }

    /**
     * Overwrites the value loaded from JSON; nothing here updates it automatically.
     */
    public void setLastupdate(int lastupdate){ this.lastupdate = lastupdate; }
    public int getLastupdate() {
        return this.lastupdate;
    }

    public void setTimestamp(int timestamp){ this.timestamp = timestamp; }
    public int getTimestamp() {
        return this.timestamp;
    }

    // object to json object - JSONObject
    public JSONObject toJSON(){
        // Writes the raw map fields, not the fallback values the map getters return, so the JSON
        // round trip keeps whatever was stored.
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", this.id);
            json.put("user_email", this.email);
            json.put("user_store_logo", this.store_logo);
            json.put("user_store_cover", this.store_cover);
            json.put("user_store_category", this.store_category);
            json.put("user_store_type", this.store_type);
            json.put("user_store_owner", this.store_owner);
            json.put("user_store_name", this.store_name);
            json.put("user_store_about", this.store_about);
            json.put("user_store_phone", this.store_phone);
            json.put("user_store_company", this.store_company);
            json.put("user_store_address", this.store_address);
            json.put("user_store_address1", this.store_address1);
            json.put("user_store_address2", this.store_address2);
            json.put("user_store_address3", this.store_address3);
            json.put("user_store_address4", this.store_address4);
            json.put("user_store_address5", this.store_address5);
            json.put("user_store_map_latitude", this.store_map_latitude);
            json.put("user_store_map_longitude", this.store_map_longitude);
            json.put("user_store_map_address", this.store_map_address);
            json.put("user_msgid", this.msgid);
            json.put("user_latitude", this.latitude);
            json.put("user_longitude", this.longitude);
            json.put("user_verified", this.verified);
            json.put("user_block", this.block);
            json.put("user_lastupdate", this.lastupdate);
            json.put("user_timestamp", this.timestamp);
        } catch (JSONException e) {

        }

        // If a put throws, the keys written before it stay in the returned object and the error is
        // not reported.
        return json;
    }

    // object to json to string - JSONObject to String
    public String getString(){
        // Produces the compact JSON text that the String constructor accepts, so it serves for
        // saving and restoring a User.
        return this.toJSON().toString();
    }

}
