/*
 * Holds a product category's uxid and name. The no-argument constructor assigns a new uxid from
 * TimeFunc.generateId, and the string constructor fills fields from JSON, leaving each one empty
 * when parsing fails or its key cannot be read. There is no JSON output method, so this class only
 * reads JSON.
 */
package com.melnetor.app.toko.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	// Private variable
		private String uxid = "";
		private String name = "";

	// Constructor	
	public Category() {
		this.uxid = TimeFunc.generateId("CAT");
	}
	
	public Category(String jsonString){
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e1) {
			return;
		}
		try {
			this.uxid = json.getString("product_category_name");
		} catch (JSONException e) {
		}
		try {
			this.name = json.getString("product_category_name");
		} catch (JSONException e) {
		}
	}
	
	////////////////////////////////////// setter-getter
	
	public void setUxid(String value){
		this.uxid = value;
	}
	
	public String getUxid(){
		return this.uxid;
	}
	
	public void setName(String value){
		this.name = value;
	}
	
	public String getName(){
		return this.name;
	}	
}
