/*
 * Holds one account's profile and store settings as plain fields, and converts them to and from a
 * flat JSON object whose keys are the field names prefixed with "account_". A new record gets its
 * uxid and timestamp from TimeFunc in the no-argument constructor. The string constructor rebuilds
 * a record from JSON using the same keys that toJSON writes, so new Account(a.getString()) gives
 * back the same field values. Every field starts as an empty string or zero, so a record built
 * from partial or unparseable JSON returns those defaults from its getters rather than null.
 */
package com.melnetor.app.toko.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
		/**
		 * Set only from the "account_id" key or from setId. Neither constructor generates it, so a
		 * freshly created Account has an empty id until one is assigned.
		 */
		private String id = "";
		/**
		 * Filled by the no-argument constructor through TimeFunc.generateId, unlike id. The JSON
		 * constructor overwrites it only when "account_uxid" is present and readable; otherwise it
		 * stays empty.
		 */
		private String uxid = "";
		private String email = "";
		private String password = "";
		private String realname = "";
		private String logo = "";
		private String about = "";
		private String company = "";
		private String phone = "";
		private String address1 = "";
		private String address2 = "";
		private String address3 = "";
		private String address4 = "";
		private String address5 = "";
		private String store_name = "";
		private String store_info = "";
		private String store_detail = "";
		private String store_company = "";
		private String store_phone = "";
		private String store_address = "";
		private String store_address1 = "";
		private String store_address2 = "";
		private String store_address3 = "";
		private String store_address4 = "";
		private String store_address5 = "";
		/**
		 * The only floating-point field. It is read with getDouble and written as a number, so it
		 * round-trips as a JSON number rather than a string.
		 */
		private double store_markup = 0.00d;
		private String struk_info = "";
		private String struk_footnote = "";
		private String gcmid = "";
		private String longitude = "";
		private String latitude = "";
		private String verified = "";
		private String level = "";
		/**
		 * Stored as an int. The no-argument constructor takes it from TimeFunc.getTimestamp, while
		 * the JSON constructor leaves it 0 when "account_timestamp" is missing or unreadable.
		 */
		private int timestamp = 0;
		
		// Constructor for new class
		public Account() {
			// Only this constructor generates an identity; records rebuilt from JSON keep whatever
			// uxid the JSON carries.
			this.uxid = TimeFunc.generateId("A");
			this.timestamp = TimeFunc.getTimestamp();
		}
		
		/**
		 * Fills fields from a JSON string in the format toJSON produces. TimeFunc is never called
		 * on this path, so uxid and timestamp come only from the JSON.
		 */
		public Account(String jsonString){
			JSONObject json;
			// Text that is not a JSON object makes JSONObject throw here. The constructor then
			// returns at once, leaving every field at its initial empty or zero value.
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e1) {
				return;
			}
			// Each key is read in its own try block, so a key that is missing or cannot be read as
			// the requested type leaves only that field at its default, and the remaining keys are
			// still read. For example, JSON holding only "account_email" yields an Account whose
			// email is set and every other field empty or zero.
			try {
				this.id = json.getString("account_id");
			} catch (JSONException e) {
			}
			try {
				this.uxid = json.getString("account_uxid");
			} catch (JSONException e) {
			}
			try {
				this.email = json.getString("account_email");
			} catch (JSONException e) {
			}
			try {
				this.password = json.getString("account_password");
			} catch (JSONException e) {
			}
			try {
				this.realname = json.getString("account_realname");
			} catch (JSONException e) {
			}
			try {
				this.logo = json.getString("account_logo");
			} catch (JSONException e) {
			}
			try {
				this.about = json.getString("account_about");
			} catch (JSONException e) {
			}
			try {
				this.company = json.getString("account_company");
			} catch (JSONException e) {
			}
			try {
				this.phone = json.getString("account_phone");
			} catch (JSONException e) {
			}
			try {
				this.address1 = json.getString("account_address1");
			} catch (JSONException e) {
			}
			try {
				this.address2 = json.getString("account_address2");
			} catch (JSONException e) {
			}
			try {
				this.address3 = json.getString("account_address3");
			} catch (JSONException e) {
			}
			try {
				this.address4 = json.getString("account_address4");
			} catch (JSONException e) {
			}
			try {
				this.address5 = json.getString("account_address5");
			} catch (JSONException e) {
			}
			try {
				this.store_name = json.getString("account_store_name");
			} catch (JSONException e) {
			}
			try {
				this.store_info = json.getString("account_store_info");
			} catch (JSONException e) {
			}
			try {
				this.store_detail = json.getString("account_store_detail");
			} catch (JSONException e) {
			}
			try {
				this.store_company = json.getString("account_store_company");
			} catch (JSONException e) {
			}
			try {
				this.store_phone = json.getString("account_store_phone");
			} catch (JSONException e) {
			}
			try {
				this.store_address = json.getString("account_store_address");
			} catch (JSONException e) {
			}
			try {
				this.store_address1 = json.getString("account_store_address1");
			} catch (JSONException e) {
			}
			try {
				this.store_address2 = json.getString("account_store_address2");
			} catch (JSONException e) {
			}
			try {
				this.store_address3 = json.getString("account_store_address3");
			} catch (JSONException e) {
			}
			try {
				this.store_address4 = json.getString("account_store_address4");
			} catch (JSONException e) {
			}
			try {
				this.store_address5 = json.getString("account_store_address5");
			} catch (JSONException e) {
			}
			try {
				// A missing or non-numeric markup is caught, so store_markup stays 0.0 instead of
				// aborting the rest of the parse.
				this.store_markup = json.getDouble("account_store_markup");
			} catch (JSONException e) {
			}
			try {
				this.struk_info = json.getString("account_struk_info");
			} catch (JSONException e) {
			}
			try {
				this.struk_footnote = json.getString("account_struk_footnote");
			} catch (JSONException e) {
			}
			try {
				this.gcmid = json.getString("account_gcmid");
			} catch (JSONException e) {
			}
			try {
				this.longitude = json.getString("account_longitude");
			} catch (JSONException e) {
			}
			try {
				this.latitude = json.getString("account_latitude");
			} catch (JSONException e) {
			}
			try {
				this.verified = json.getString("account_verified");
			} catch (JSONException e) {
			}
			try {
				this.level = json.getString("account_level");
			} catch (JSONException e) {
			}
			try {
				this.timestamp = json.getInt("account_timestamp");
			} catch (JSONException e) {
			}
			
			
		}
		
		////////////////////////////////////// SETTER
		public void setId(String value){
			// Setters store the value exactly as given, with no trimming or checks, so any of
			// these fields can hold null or padded text that the getters then return unchanged.
			this.id = value;
		}
		public void setUxid(String value){
			this.uxid = value;
		}
		public void setEmail(String value){
			this.email = value;
		}
		public void setPassword(String value){
			this.password = value;
		}
		public void setRealname(String value){
			this.realname = value;
		}
		public void setLogo(String value){
			this.logo = value;
		}
		public void setAbout(String value){
			this.about = value;
		}
		public void setCompany(String value){
			this.company = value;
		}
		public void setPhone(String value){
			this.phone = value;
		}
		public void setAddress1(String value){
			this.address1 = value;
		}
		public void setAddress2(String value){
			this.address2 = value;
		}
		public void setAddress3(String value){
			this.address3 = value;
		}
		public void setAddress4(String value){
			this.address4 = value;
		}
		public void setAddress5(String value){
			this.address5 = value;
		}
		public void setStoreName(String value){
			this.store_name = value;
		}
		public void setStoreInfo(String value){
			this.store_info = value;
		}
		public void setStoreDetail(String value){
			this.store_detail = value;
		}
		public void setStoreCompany(String value){
			this.store_company = value;
		}
		public void setStorePhone(String value){
			this.store_phone = value;
		}
		public void setStoreAddress(String value){
			this.store_address = value;
		}
		public void setStoreAddress1(String value){
			this.store_address1 = value;
		}
		public void setStoreAddress2(String value){
			this.store_address2 = value;
		}
		public void setStoreAddress3(String value){
			this.store_address3 = value;
		}
		public void setStoreAddress4(String value){
			this.store_address4 = value;
		}
		public void setStoreAddress5(String value){
			this.store_address5 = value;
		}
		public void setStoreMarkup(double value){
			this.store_markup = value;
		}
		public void setStrukInfo(String value){
			this.struk_info = value;
		}
		public void setStrukFootnote(String value){
			this.struk_footnote = value;
		}
		public void setGcmid(String value){
			this.gcmid = value;
		}
		public void setLongitude(String value){
			this.longitude = value;
		}
		public void setLatitude(String value){
			this.latitude = value;
		}
		public void setVerified(String value){
			this.verified = value;
		}
		public void setLevel(String value){
			this.level = value;
		}
		public void setTimestamp(int value){
			this.timestamp = value;
		}
		
		////////////////////////////////////// GETTER
		public String getId(){
			return this.id;
		}
		public String getUxid(){
			return this.uxid;
		}
		public String getEmail(){
			return this.email;
		}
		public String getPassword(){
			return this.password;
		}
		public String getRealname(){
			return this.realname;
		}
		public String getLogo(){
			return this.logo;
		}
		public String getAbout(){
			return this.about;
		}
		public String getCompany(){
			return this.company;
		}
		public String getPhone(){
			return this.phone;
		}
		public String getAddress1(){
			return this.address1;
		}
		public String getAddress2(){
			return this.address2;
		}
		public String getAddress3(){
			return this.address3;
		}
		public String getAddress4(){
			return this.address4;
		}
		public String getAddress5(){
			return this.address5;
		}
		public String getStoreName(){
			return this.store_name;
		}
		public String getStoreInfo(){
			return this.store_info;
		}
		public String getStoreDetail(){
			return this.store_detail;
		}
		public String getStoreCompany(){
			return this.store_company;
		}
		public String getStorePhone(){
			return this.store_phone;
		}
		public String getStoreAddress(){
			return this.store_address;
		}
		public String getStoreAddress1(){
			return this.store_address1;
		}
		public String getStoreAddress2(){
			return this.store_address2;
		}
		public String getStoreAddress3(){
			return this.store_address3;
		}
		public String getStoreAddress4(){
			return this.store_address4;
		}
		public String getStoreAddress5(){
			return this.store_address5;
		}
		public double getStoreMarkup(){
			return this.store_markup;
		}
		public String getStrukInfo(){
			return this.struk_info;
		}
		public String getStrukFootnote(){
			return this.struk_footnote;
		}
		public String getGcmid(){
			return this.gcmid;
		}
		public String getLongitude(){
			return this.longitude;
		}
		public String getLatitude(){
			return this.latitude;
		}
		public String getVerified(){
			return this.verified;
		}
		public String getLevel(){
			return this.level;
		}
		public int getTimestamp(){
			return this.timestamp;
		}
		
		/**
		 * Builds a new JSONObject on every call, writing each field under the same key the JSON
		 * constructor reads. A key renamed on one side but not the other makes that field fall
		 * back to its default when the record is read back.
		 */
		public JSONObject toJSON(){
			JSONObject result = new JSONObject();
			
			// All puts share one try block. If any put throws, the keys after it are not added,
			// and the partly filled object is still returned with no error.
			try {
				result.put("account_id", this.id);
				result.put("account_uxid", this.uxid);
				result.put("account_email", this.email);
				result.put("account_password", this.password);
				result.put("account_realname", this.realname);
				result.put("account_logo", this.logo);
				result.put("account_about", this.about);
				result.put("account_company", this.company);
				result.put("account_phone", this.phone);
				result.put("account_address1", this.address1);
				result.put("account_address2", this.address2);
				result.put("account_address3", this.address3);
				result.put("account_address4", this.address4);
				result.put("account_address5", this.address5);
				result.put("account_store_name", this.store_name);
				result.put("account_store_info", this.store_info);
				result.put("account_store_detail", this.store_detail);
				result.put("account_store_company", this.store_company);
				result.put("account_store_phone", this.store_phone);
				result.put("account_store_address", this.store_address);
				result.put("account_store_address1", this.store_address1);
				result.put("account_store_address2", this.store_address2);
				result.put("account_store_address3", this.store_address3);
				result.put("account_store_address4", this.store_address4);
				result.put("account_store_address5", this.store_address5);
				result.put("account_store_markup", this.store_markup);
				result.put("account_struk_info", this.struk_info);
				result.put("account_struk_footnote", this.struk_footnote);
				result.put("account_gcmid", this.gcmid);
				result.put("account_longitude", this.longitude);
				result.put("account_latitude", this.latitude);
				result.put("account_verified", this.verified);
				result.put("account_level", this.level);
				// Written as an int, matching the getInt read in the constructor.
				result.put("account_timestamp", this.timestamp);
				
			} catch (JSONException e) {
			}
			
			return result;
		}
		
		/**
		 * Serialises via toJSON. This is the string form the JSON constructor accepts, so passing
		 * it back reproduces the record field for field.
		 */
		public String getString(){
			return this.toJSON().toString();
		}
}
