/*
 * Represents one line item in a cart or transaction: a product reference with its price, weight,
 * quantity and value, plus calendar fields for the moment it was created, convertible to and from
 * JSON under "cart_" keys. The no-argument constructor stamps a new uxid and timestamp and derives
 * day, month, year and date from that timestamp through TimeFunc. setTimestamp repeats that
 * derivation, while the JSON constructor copies the stored calendar fields as they are. status
 * starts as "TEMP" and changes only through setStatus or a "cart_status" key.
 */
package com.melnetor.app.toko.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Cart {
	/**
	 * Kept only in memory. Neither the JSON constructor nor toJSON reads or writes it, so it is
	 * empty on any Cart rebuilt from getString().
	 */
	private String type = "";
	private String id = "";
	private String account_uxid = "";
	private String user_email = "";
	private String transaction_uxid = "";
	private String uxid = "";
	private String product_uxid = "";
	private String product_code = "";
	private String product_name = "";
	private String product_unit = "";
	private double product_weight = 0.00d;
	private double product_price = 0.00d;
	/**
	 * amount, weight and value are stored independently; no method here computes weight or value
	 * from amount and the product fields.
	 */
	private double amount = 0.00d;
	private double weight = 0.00d;
	private double value = 0.00d;
	private String day = "";
	private String month = "";
	private String year = "";
	private String date = "";
	private int timestamp = 0;
	private String note = "";
	/**
	 * Initial value for both constructors, so JSON without a readable "cart_status" key, or JSON
	 * that fails to parse, leaves status as "TEMP".
	 */
	private String status = "TEMP";
	
	
	// Constructor for new class
	public Cart() {
		this.uxid = TimeFunc.generateId("CART");
		this.timestamp = TimeFunc.getTimestamp();
		this.day = TimeFunc.getDay(this.timestamp);
		this.month = TimeFunc.getMonth(this.timestamp);
		this.year = TimeFunc.getYear(this.timestamp);
		// All four calendar fields come from the single timestamp read above, so they describe the
		// same instant.
		this.date = TimeFunc.getDateTime(this.timestamp);
	}
	
	/**
	 * Rebuilds a Cart from JSON. An unparseable string returns at once with every field at its
	 * initial value: uxid empty, timestamp 0, status "TEMP". The calendar fields are read from
	 * their own keys and are not recomputed from "cart_timestamp", so JSON whose date keys
	 * disagree with its timestamp is kept as it is.
	 */
	public Cart(String jsonString){
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e1) {
			return;
		}
		try {
			this.id = json.getString("cart_id");
		} catch (JSONException e) {
		}
		try {
			this.transaction_uxid = json.getString("cart_transaction_uxid");
		} catch (JSONException e) {
		}
		try {
			this.uxid = json.getString("cart_uxid");
		} catch (JSONException e) {
		}
		try {
			this.account_uxid = json.getString("cart_account_uxid");
		} catch (JSONException e) {
		}
		try {
			this.user_email = json.getString("cart_user_email");
		} catch (JSONException e) {
		}
		try {
			this.product_uxid = json.getString("cart_product_uxid");
		} catch (JSONException e) {
		}
		try {
			this.product_name = json.getString("cart_product_name");
		} catch (JSONException e) {
		}
		try {
			this.product_code = json.getString("cart_product_code");
		} catch (JSONException e) {
		}
		try {
			this.product_unit = json.getString("cart_product_unit");
		} catch (JSONException e) {
		}		
		try {
			this.product_weight = json.getDouble("cart_product_weight");
		} catch (JSONException e) {
		}
		try {
			this.product_price = json.getDouble("cart_product_price");
		} catch (JSONException e) {
		}
		try {
			this.amount = json.getDouble("cart_amount");
		} catch (JSONException e) {
		}
		try {
			this.weight = json.getDouble("cart_weight");
		} catch (JSONException e) {
		}
		try {
			this.value = json.getDouble("cart_value");
		} catch (JSONException e) {
		}
		try {
			this.day = json.getString("cart_day");
		} catch (JSONException e) {
		}
		try {
			this.month = json.getString("cart_month");
		} catch (JSONException e) {
		}
		try {
			this.year = json.getString("cart_year");
		} catch (JSONException e) {
		}
		try {
			this.date = json.getString("cart_date");
		} catch (JSONException e) {
		}
		try {
			this.timestamp = json.getInt("cart_timestamp");
		} catch (JSONException e) {
		}
		try {
			this.note = json.getString("cart_note");
		} catch (JSONException e) {
		}
		try {
			this.status = json.getString("cart_status");
		} catch (JSONException e) {
		}
	}
	
	////////////////////////////////////// SETTER
	public void setType(String value){
		this.type = value;
	}
	public void setId(String value){
		this.id = value;
	}
	public void setAccountUxid(String value){
		this.account_uxid = value;
	}
	public void setUserEmail(String value){
		this.user_email = value;
	}
	public void setTransactionUxid(String value){
		this.transaction_uxid = value;
	}
	public void setUxid(String value){
		this.uxid = value;
	}
	public void setProductUxid(String value){
		// Trimmed on the way in, and getProductUxid trims again, so " P1 " is returned as "P1".
		// The JSON constructor stores the raw value, so the getter's trim is what keeps its result
		// trimmed, while toJSON writes the stored field as it is. A null value throws
		// NullPointerException here.
		this.product_uxid = value.trim();
	}
	public void setProductCode(String value){
		this.product_code = value;
	}
	public void setProductName(String value){
		this.product_name = value;
	}
	public void setProductUnit(String value){
		this.product_unit = value;
	}
	public void setProductWeight(double value){
		this.product_weight = value;
	}
	public void setProductPrice(double value){
		this.product_price = value;
	}
	public void setAmount(double value){
		this.amount = value;
	}
	public void setWeight(double value){
		this.weight = value;
	}
	public void setValue(double value){
		this.value = value;
	}
	public void setDay(String value){
		this.day = value;
	}
	public void setMonth(String value){
		this.month = value;
	}
	public void setYear(String value){
		this.year = value;
	}
	public void setDate(String value){
		this.date = value;
	}
	/**
	 * Unlike setDay, setMonth, setYear and setDate, this recomputes all four calendar fields from
	 * the new timestamp so they stay in step. Calling one of those setters afterwards makes them
	 * disagree again.
	 */
	public void setTimestamp(int value){
		this.timestamp = value;
		this.day = TimeFunc.getDay(value);
		this.month = TimeFunc.getMonth(value);
		this.year = TimeFunc.getYear(value);
		this.date = TimeFunc.getDateTime(value);
	}
	public void setNote(String value){
		this.note = value;
	}
	public void setStatus(String value){
		this.status = value;	
	}
	
	////////////////////////////////////// GETTER
	public String getType(){
		return this.type;
	}
	public String getId(){
		return this.id;
	}
	public String getAccountUxid(){
		return this.account_uxid;
	}
	public String getUserEmail(){
		return this.user_email;
	}
	public String getTransactionUxid(){
		return this.transaction_uxid;
	}
	public String getUxid(){
		return this.uxid;
	}
	public String getProductUxid(){
		return this.product_uxid.trim();
	}
	public String getProductCode(){
		return this.product_code;
	}
	public String getProductName(){
		return this.product_name;
	}
	public String getProductUnit(){
		return this.product_unit;
	}
	public double getProductWeight(){
		return this.product_weight;
	}
	public double getProductPrice(){
		return this.product_price;
	}
	public double getAmount(){
		return this.amount;
	}
	public double getWeight(){
		return this.weight;
	}
	public double getValue(){
		return this.value;
	}
	public String getDay(){
		return this.day;
	}
	public String getMonth(){
		return this.month;
	}
	public String getYear(){
		return this.year;
	}
	public String getDate(){
		return this.date;
	}
	public int getTimestamp(){
		return this.timestamp;
	}
	public String getNote(){
		return this.note;
	}
	public String getStatus(){
		return this.status;
	}
	/**
	 * Writes every field except type under the same "cart_" keys the JSON constructor reads.
	 * Because the puts share one try block, a put that throws leaves every later key out of the
	 * returned object.
	 */
	public JSONObject toJSON(){
		JSONObject result = new JSONObject();
		try {
			result.put("cart_id", this.id);
			result.put("cart_account_uxid", this.account_uxid);
			result.put("cart_user_email", this.user_email);
			result.put("cart_transaction_uxid", this.transaction_uxid);
			result.put("cart_uxid", this.uxid);
			result.put("cart_product_uxid", this.product_uxid);
			result.put("cart_product_code", this.product_code);
			result.put("cart_product_name", this.product_name);
			result.put("cart_product_unit", this.product_unit);
			result.put("cart_product_weight", this.product_weight);
			result.put("cart_product_price", this.product_price);
			result.put("cart_amount", this.amount);
			result.put("cart_weight", this.weight);
			result.put("cart_value", this.value);
			result.put("cart_day", this.day);
			result.put("cart_month", this.month);
			result.put("cart_year", this.year);
			result.put("cart_date", this.date);
			result.put("cart_timestamp", this.timestamp);
			result.put("cart_note", this.note);
			result.put("cart_status", this.status);
			
		} catch (JSONException e) {
		}
		
		return result;
	}
	public String getString(){
		return this.toJSON().toString();
	}
}
