/*
 * AES/CBC/PKCS5Padding encryption with the fixed key and IV the server protocol expects, and a
 * lowercase hex form of the result.
 */
package com.norritec.myutils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {

	private static final String SECRET_KEY = "t0k0OnlineK3y16b";
	private static final String IV = "t0k0OnlineIv16by";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(SECRET_KEY.getBytes("US-ASCII"), "AES"),
				new IvParameterSpec(IV.getBytes("US-ASCII")));
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			hex.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return hex.toString();
	}
}
