/*
 * Converts between strings, ints, doubles and BigDecimal, formats numbers as text and builds
 * simple ids. Parsing keeps only the digits (and a leading minus) of the parts around the first
 * dot and falls back to 0 when nothing parses. Text output first cuts the fraction to a set number
 * of digits with strSetDecimal, then decimalBulat pads a one-digit fraction or drops an all-zero
 * one. The USD formatters round to a whole number and add comma grouping. The arithmetic helpers
 * route their operands through BigDecimal.
 */
package com.norritec.myutils;

import android.text.format.Time;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

public class StringFunc {
	// --------------------------------------
	// Private Method
	// --------------------------------------
	private static String strSetDecimal(String strVal, int dec) {
		String s = "";
		String[] strArryDot = strVal.split("\\.");
		if (strArryDot.length > 1) {
			String strVal1 = strArryDot[0];
			String strVal2 = strArryDot[1];
			if (strVal2.length() > dec) {
				strVal2 = strVal2.substring(0, dec);
			}
			s = strVal1 + "." + strVal2;
		}
		else {
			s = strVal.trim();
		}
		return s;
	}

	/**
	 * Gives a fraction at least two digits: "2.5" becomes "2.50", "7.00" becomes "7" and "1.05"
	 * stays "1.05". It also strips non-digits from both parts. Text without a dot, such as the
	 * grouped "1,234" from the USD path, is returned unchanged.
	 */
	private static String decimalBulat(String text) {
		String bulatStr = text;
		String[] strArryDot = text.split("\\.");
		if (strArryDot.length > 1) {
			String strVal1 = strArryDot[0];
			String strVal2 = strArryDot[1];
			strVal1 = strVal1.replaceAll("[^0-9-]+", "");
			strVal2 = strVal2.replaceAll("[^0-9]+", "").trim();
			if (strVal2.length()<2) {
				strVal2 = strVal2 + "0";
			}
			bulatStr = strVal1 + "." + strVal2;
			
			// toInt goes through strToDbl, so "00" reads as 0 and the fraction is dropped.
			int intVal2 = toInt(strVal2);
			if (intVal2==0) {
				bulatStr = strVal1 ;
			}
		}
		return bulatStr;
	}
	

	/**
	 * Only the first two dot-separated parts are used, so "1,234.56" parses as 1234.56 and "1.2.3"
	 * parses as 1.2. Empty or digit-free text makes parseDouble fail, which returns 0.
	 */
	private static double strToDbl(String strVal) {
		double dbl = 0;
		String s = "";
		String[] strArryDot = strVal.split("\\.");
		if (strArryDot.length > 1) {
			String strVal1 = strArryDot[0];
			String strVal2 = strArryDot[1];
			strVal1 = strVal1.replaceAll("[^0-9-]+", "");
			strVal2 = strVal2.replaceAll("[^0-9]+", "");
			s = strVal1.trim() + "." + strVal2.trim();
		}
		else {
			s = strVal.replaceAll("[^0-9-]+", "").trim();
		}

		try {
			dbl = Double.parseDouble(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dbl;
	}
	
	/**
	 * Both branches only clean the text before strToDbl cleans it again, so "$1,234.50" yields
	 * 1234.5, the same as strToDbl alone.
	 */
	public static double strUSDToDbl(String strUSD) {
		double dbl = 0;
		String s = "";
		String[] strArryComma = strUSD.split("\\.");

		if (strUSD.lastIndexOf('.')>-1) {
			if (strArryComma.length > 1) {
				String firstStr = strArryComma[0];
				String lastStr = strArryComma[1];
				firstStr = firstStr.replaceAll("[^0-9-]+", "");
				lastStr = lastStr.replaceAll("[^0-9]+", "");
				s = firstStr + "." + lastStr;
			} else {
				s = strUSD.replaceAll("[^0-9-]+", "");
			}

		} 
		else {
			s = strUSD.replaceAll("[^0-9-]+", "");
		}
		
		dbl = strToDbl(s);
		return dbl;		
	}
	
	/**
	 * new BigDecimal(double) keeps the exact binary value of the parsed double.
	 */
	private static BigDecimal strToBd(String strVal) {
		double dbl = strToDbl(strVal);
		BigDecimal bd = new BigDecimal(dbl);
		return bd;
	}
	
	
	/**
	 * Only the part before the first dot counts, so "12.9" gives 12. Values outside the int range
	 * fail to parse and give 0.
	 */
	private static int strToInt(String strVal) {
		int intNya = 0;
		String s = "";
		String[] strArryDot = strVal.split("\\.");
		if (strArryDot.length > 1) {
			String strVal1 = strArryDot[0];
			String strVal2 = strArryDot[1];
			strVal1 = strVal1.replaceAll("[^0-9-]+", "");
			strVal2.replaceAll("[^0-9]+", "");
			s = strVal1.trim();
		}
		else {
			s = strVal.replaceAll("[^0-9-]+", "").trim();
		}

		try {
			intNya = Integer.parseInt(s.replaceAll("[^0-9-]+", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return intNya;
	}
	
	
	// --------------------------------------
	// Ubah ke string mata uang USD
	// --------------------------------------
	public static String toStrUSD(int intValue) {
		String s = formatNumber(intValue, ',');
		return decimalBulat(s);
	}
	
	public static String toStrUSD(String str) {
		double dbl = strToDbl(str);
		// Rounding to a whole number first means formatNumber emits no dot, so 1234.6 becomes
		// "1,235" and decimalBulat keeps the commas.
		String s = formatNumber(doubleRemoveDecimal(dbl), ',');
		return decimalBulat(s);
	}
	
	
	public static String toStrUSD(double dbl) {
		String s = formatNumber(doubleRemoveDecimal(dbl), ',');
		return decimalBulat(s);
	}
	
	public static String toStrUSD(BigDecimal bd) {
		double dbl = bd.doubleValue();
		String s = formatNumber(doubleRemoveDecimal(dbl), ',');
		return decimalBulat(s);
	}
	
	
	// --------------------------------------
	// Ubah ke String Bilangan Bulat
	// --------------------------------------
	public static String toStr(int intValue) {
		String s = strSetDecimal(String.valueOf(intValue),2);
		return decimalBulat(s);
	}
	
	public static String toStr(String str, int dec) {
		String s = strSetDecimal(str,dec);
		return decimalBulat(s);
	}

	public static String toStr(double dbl, int dec) {
		// valueOf gives the shortest decimal text of the double rather than its binary expansion,
		// so 0.1 stays "0.1" before truncation.
		String bdStr = BigDecimal.valueOf(dbl).toPlainString();
		String s = strSetDecimal(bdStr, dec); 
		return decimalBulat(s);
	}

	public static String toStr(double dbl) {
		String s = strSetDecimal(BigDecimal.valueOf(dbl).toPlainString(),2);
		return decimalBulat(s);
	}

	public static String toStr(BigDecimal bd, int dec) {
		String bdStr = bd.toPlainString();
		String s = strSetDecimal(bdStr, dec); 
		return decimalBulat(s);
	}
	
	// --------------------------------------
	// Ubah ke Double
	// --------------------------------------
	public static double toDbl(int intVal) {
		return strToDbl(String.valueOf(intVal));
	}
	
	public static double toDbl(String str) {
		return strToDbl(str);
	}

	public static double toDbl(double dbl, int dec) {
		String bdStr = BigDecimal.valueOf(dbl).toPlainString();
		// The value is truncated, not rounded, then re-parsed: (3.14159, 2) gives 3.14.
		return strToDbl(decimalBulat(strSetDecimal(bdStr, dec)));
	}

	public static double toDbl(BigDecimal bd, int dec) {
		String bdStr = bd.toPlainString();
		return strToDbl(decimalBulat(strSetDecimal(bdStr, dec)));
	}
	
	
	// --------------------------------------
	// Ubah ke Integer
	// --------------------------------------
	public static int toInt(String str) {
		// BigDecimal.intValue drops the fraction, so "12.9" gives 12 and unparseable text gives 0.
		BigDecimal bd = strToBd(str);
		return bd.intValue();
	}
	
	public static int toInt(double dbl) {
		BigDecimal bd = new BigDecimal(dbl);
		// HALF_DOWN sends exact ties toward zero: 2.5 gives 2, while 2.6 gives 3.
		bd = bd.setScale(0, BigDecimal.ROUND_HALF_DOWN);
		return bd.intValue();
	}
	
	public static int toInt(BigDecimal bd) {
		bd = bd.setScale(0, BigDecimal.ROUND_HALF_DOWN);
		return bd.intValue();
	}
	
	// --------------------------------------
	// Perkalian OS2
	// --------------------------------------

	public static BigDecimal diKali(BigDecimal nilai, BigDecimal x) {
		BigDecimal bd = nilai.multiply(x);
		return bd;
	}
	
	// --------------------------------------
	// Pengurangan OS2
	// --------------------------------------
	public static BigDecimal diKurangi(BigDecimal nilai, BigDecimal pengurang) {
		BigDecimal bd = nilai.subtract(pengurang);
		return bd;
	}
	// --------------------------------------
	// Tambah OS2
	// --------------------------------------
	public static BigDecimal diTambah(BigDecimal nilai, BigDecimal penambah) {
		BigDecimal bd = nilai.add(penambah);
		return bd;
	}

	// --------------------------------------
	// Pembagian OS2
	// --------------------------------------
	public static double diBagi(double nilaiDbl, double pembagiDbl) {
		BigDecimal nilai = new BigDecimal(nilaiDbl);
		BigDecimal pembagi = new BigDecimal(pembagiDbl);
		// The quotient keeps eight decimals, so 1 / 3 gives 0.33333333. A zero divisor makes
		// BigDecimal throw ArithmeticException.
		BigDecimal bd = nilai.divide(pembagi, 8, BigDecimal.ROUND_HALF_DOWN);
		return bd.doubleValue();
	}

	// --------------------------------------
	// Perkalian OS2
	// --------------------------------------

	public static double diKali(double nilaiDbl, double xDbl) {
		BigDecimal nilai = new BigDecimal(nilaiDbl);
		BigDecimal x = new BigDecimal(xDbl);
		BigDecimal bd = nilai.multiply(x);
		return bd.doubleValue();
	}
	
	// --------------------------------------
	// Pengurangan OS2
	// --------------------------------------
	public static double diKurangi(double nilaiDbl, double pengurangDbl) {
		BigDecimal nilai = new BigDecimal(nilaiDbl);
		BigDecimal pengurang = new BigDecimal(pengurangDbl);
		BigDecimal bd = nilai.subtract(pengurang);
		return bd.doubleValue();
	}
	// --------------------------------------
	// Tambah OS2
	// --------------------------------------
	public static double diTambah(double nilaiDbl, double penambahDbl) {
		BigDecimal nilai = new BigDecimal(nilaiDbl);
		BigDecimal penambah = new BigDecimal(penambahDbl);
		BigDecimal bd = nilai.add(penambah);
		return bd.doubleValue();
	}
	// --------------------------------------
	// Digit Of String
	// --------------------------------------
	public static int textToInt(String text) {
		// Adds up the numeric value of every character, so "123" gives 6. A letter such as 'a'
		// adds 10, and characters without a numeric value, such as '-' or a space, add -1.
		char[] ch = text.toCharArray();
		int intNya = 0;
		for (char cd : ch) {
			int cInt = Character.getNumericValue(cd);
			intNya = intNya + cInt;
		}
		return intNya;
	}
	public static int getRandomNumber(int sizeOfRandom) {
		String allowedChar = "0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sizeOfRandom; i++) {
			sb.append(allowedChar.charAt(random.nextInt(allowedChar.length())));
		}
		// Parsing drops leading zeros, so "042" gives 42. A size of 0 parses an empty string and
		// gives 0, and more digits than an int holds also give 0.
		return strToInt(sb.toString());
	}
	// --------------------------------------
	// Pembentukan Data yang Unik
	// --------------------------------------
	public static String generateId(String prefix) {
		Time time = new Time();
		time.setToNow();
		int randomInt = getRandomNumber(3);
		// The random part is 1 to 3 digits with no padding, followed by the Unix time in whole
		// seconds. Two ids made in the same second can therefore collide when their random numbers
		// match.
		return prefix + String.valueOf(randomInt) + getTimestampStr();
	}

	public static String getTimestampStr() {
		long unixTime = System.currentTimeMillis() / 1000L;
		return Long.toString(unixTime);
	}

	// ---------------------------------//
	// Format Angka (Uang | Laporan)    // 
	// ---------------------------------//
	public static String formatNumber(double dbl , char group){
		// The US pattern groups thousands and shows at most three fraction digits, so 1234567.891
		// with ',' gives "1,234,567.891".
		DecimalFormat decFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = decFormat.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(group);
		decFormat.setDecimalFormatSymbols(symbols);
		String s = decFormat.format(dbl);
		return s;
	}	
	
	// ---------------------------------//
		// Format Angka (Uang | Laporan)    // 
		// ---------------------------------//
		public static String formatNumber(int number , char group){
			DecimalFormat decFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = decFormat.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(group);
			decFormat.setDecimalFormatSymbols(symbols);
			String s = decFormat.format(number);
			return s;
		}	
	
	public static double doubleRemoveDecimal(double d) {
		BigDecimal bd = new BigDecimal(d);
		// Ties round toward zero, so 1234.5 becomes 1234.0, which the USD formatters then print as
		// "1,234".
		bd = bd.setScale(0, BigDecimal.ROUND_HALF_DOWN);
		return bd.doubleValue();
	}
	
}
