/*
 * Stores and reads single values in the app's default SharedPreferences, which it looks up from
 * the stored Context on every call. Each save method opens an editor, writes one key and commits.
 * Each get method returns the stored value, or the caller's default when the key is absent.
 * Doubles are kept as two-decimal strings produced by StringFunc and parsed back on read, so a key
 * written with saveDouble must be read with getDouble.
 */
package com.norritec.myutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {
	// =================================================================================
	// Initialization & Variables ======================================================
	Context context;

	public AppSettings(Context mContext) {
		this.context = mContext;
	}

	// =================================================================================
	// Boolean Data Manipulation =======================================================
	public void saveBoolean(String name, boolean value) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean(name, value);
		// commit finishes the write before returning; its success flag is not checked.
		editor.commit();
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		boolean prefData = app_preferences.getBoolean(name, defaultValue);
		return prefData;
	}

	// =================================================================================
	// String Data Manipulation ========================================================
	public void saveString(String name, String value) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public String getString(String name, String defaultValue) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		String prefData = app_preferences.getString(name, defaultValue);
		return prefData;
	}

	// =================================================================================
	// Integer Data Manipulation =======================================================
	public void saveInteger(String name, int value) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	public int getInteger(String name, int defaultValue) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		int prefData = app_preferences.getInt(name, defaultValue);
		return prefData;
	}

	// =================================================================================
	// Double and Decimal Data Manipulation ============================================
	public void saveDouble(String name, double value) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		// The value is stored as a string cut, not rounded, to two decimals: 3.14159 becomes
		// "3.14", 2.5 becomes "2.50" and 7.0 becomes "7".
		SharedPreferences.Editor editor = app_preferences.edit();
		// Simpan data
		editor.putString(name, StringFunc.toStr(value, 2));
		editor.commit();
	}

	public double getDouble(String name, double defaultValue) {
		SharedPreferences app_preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		// Ambil Data
		String prefData = app_preferences.getString(name, String.valueOf(defaultValue));
		// Unreadable text parses to 0 rather than to the default, so a key holding "abc" written
		// by saveString returns 0.
		return StringFunc.toDbl(prefData);
	}

	/**
	 * Only digits and minus signs are kept before parsing, so "1,234" gives 1234. A decimal point
	 * is dropped too, so "12.5" gives 125. Empty, unparseable or out-of-int-range input prints a
	 * stack trace and returns 0.
	 */
	public int strToInt(String StrVal) {
		int intNya = 0;
		try {
			intNya = Integer.parseInt(StrVal.replaceAll("[^0-9-]", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return intNya;
	}
}
