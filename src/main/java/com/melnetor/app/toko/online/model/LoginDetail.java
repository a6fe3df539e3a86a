/*
 * Carries the account details kept for a signed-in user, converted to and from a flat JSON object
 * whose keys are the field names prefixed with "login_". Unlike the other models it generates no
 * identity or timestamp: the no-argument constructor leaves every field empty, so values come only
 * from setters or from the JSON string constructor. toJSON and the string constructor use the same
 * twelve keys, so output from getString read back yields equal fields.
 */
package com.melnetor.app.toko.online.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDetail {
	// Private variable
		private String account_uxid = "";
		private String account_email = "";
		/**
		 * Account names its image field logo; this field is filled separately from the
		 * "login_account_photo" key and is not copied from an Account by any code here.
		 */
		private String account_photo = "";
		private String account_realname = "";
		private String account_phone = "";
		private String account_company = "";
		private String account_address1 = "";
		private String account_address2 = "";
		private String account_address3 = "";
		private String account_address4 = "";
		private String account_address5 = "";
		private String account_level = "";
		
		
	// Constructor
	public LoginDetail(){
		
	}
		
	/**
	 * An unparseable string makes the constructor return at once with all twelve fields empty.
	 * Otherwise each key is read in its own try block, so a missing "login_account_photo", for
	 * example, leaves only the photo empty.
	 */
	public LoginDetail(String jsonString){
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e1) {
			return;
		}
		try {
			this.account_uxid = json.getString("login_account_uxid");
		} catch (JSONException e) {
		}
		try {
			this.account_email = json.getString("login_account_email");
		} catch (JSONException e) {
		}
		try {
			this.account_photo = json.getString("login_account_photo");
		} catch (JSONException e) {
		}
		try {
			this.account_realname = json.getString("login_account_realname");
		} catch (JSONException e) {
		}		
		try {
			this.account_phone = json.getString("login_account_phone");
		} catch (JSONException e) {
		}
		try {
			this.account_company = json.getString("login_account_company");
		} catch (JSONException e) {
		}
		try {
			this.account_address1 = json.getString("login_account_address1");
		} catch (JSONException e) {
		}
		try {
			this.account_address2 = json.getString("login_account_address2");
		} catch (JSONException e) {
		}
		try {
			this.account_address3 = json.getString("login_account_address3");
		} catch (JSONException e) {
		}
		try {
			this.account_address4 = json.getString("login_account_address4");
		} catch (JSONException e) {
		}
		try {
			this.account_address5 = json.getString("login_account_address5");
		} catch (JSONException e) {
		}
		try {
			this.account_level = json.getString("login_account_level");
		} catch (JSONException e) {
		}
		
	}
	
	////////////////////////////////////// setter-getter
	public void setAccountUxid(String value) {
		// Setters store values unchanged, so a null passed here is kept and later returned by the
		// matching getter.
		this.account_uxid = value;
	}
	public String getAccountUxid(){
		return this.account_uxid;
	}
	
	public void setAccountEmail(String value) {
		this.account_email = value;
	}
	public String getAccountEmail(){
		return this.account_email;
	}
	
	public void setAccountPhoto(String value) {
		this.account_photo = value;
	}
	public String getAccountPhoto(){
		return this.account_photo;
	}
	
	public void setAccountRealname(String value) {
		this.account_realname = value;
	}
	public String getAccountRealname(){
		return this.account_realname;
	}
	
	public void setAccountPhone(String value) {
		this.account_phone = value;
	}
	public String getAccountPhone(){
		return this.account_phone;
	}
	
	public void setAccountCompany(String value) {
		this.account_company = value;
	}
	public String getAccountCompany(){
		return this.account_company;
	}
	
	public void setAccountAddress1(String value) {
		this.account_address1 = value;
	}
	public String getAccountAddress1(){
		return this.account_address1;
	}
	
	public void setAccountAddress2(String value) {
		this.account_address2 = value;
	}
	public String getAccountAddress2(){
		return this.account_address2;
	}
	
	public void setAccountAddress3(String value) {
		this.account_address3 = value;
	}
	public String getAccountAddress3(){
		return this.account_address3;
	}
	
	public void setAccountAddress4(String value) {
		this.account_address4 = value;
	}
	public String getAccountAddress4(){
		return this.account_address4;
	}
	
	public void setAccountAddress5(String value) {
		this.account_address5 = value;
	}
	public String getAccountAddress5(){
		return this.account_address5;
	}
	
	public void setAccountLevel(String value) {
		this.account_level = value;
	}
	public String getAccountLevel(){
		return this.account_level;
	}
	
	/**
	 * Builds a fresh object on every call. Because the puts share one try block, any put that
	 * throws ends the block, and the keys after it are absent from the returned object, which
	 * getString then serialises as it is.
	 */
	public JSONObject toJSON(){
		JSONObject result = new JSONObject();
		try {
			result.put("login_account_uxid", this.account_uxid);
			result.put("login_account_email", this.account_email);
			result.put("login_account_photo", this.account_photo);
			result.put("login_account_realname", this.account_realname);
			result.put("login_account_phone", this.account_phone);
			result.put("login_account_company", this.account_company);
			result.put("login_account_address1", this.account_address1);
			result.put("login_account_address2", this.account_address2);
			result.put("login_account_address3", this.account_address3);
			result.put("login_account_address4", this.account_address4);
			result.put("login_account_address5", this.account_address5);
			result.put("login_account_level", this.account_level);
			
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/**
	 * The string returned here is the input format the string constructor expects.
	 */
	public String getString(){
		return this.toJSON().toString();
	}
	
	
}
