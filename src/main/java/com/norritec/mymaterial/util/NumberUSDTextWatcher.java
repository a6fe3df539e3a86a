/*
 * Reformats a custom EditText into US-style grouped numbers as the user types, keeping a partly
 * typed fraction intact. onTextChanged records whether the new text contains a dot.
 * afterTextChanged, which runs after it for the same edit, then either groups a whole number or
 * calls strUSDtoStrUSD. It writes the result back and shifts the cursor by the change in length.
 * The static helpers split text at its first dot, strip everything but digits (and minus in the
 * integer part), and parse the pieces, turning unparseable pieces into 0.
 */
package com.norritec.mymaterial.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.norritec.mymaterial.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUSDTextWatcher implements TextWatcher {
    private static final String TAG = "NumberTextWatcher";

    private EditText et;
    /**
     * Set by onTextChanged and read by afterTextChanged of the same edit; true whenever the text
     * contains a dot.
     */
    private boolean hasFractionalPart;

    public NumberUSDTextWatcher(EditText et) {
        this.et = et;
        hasFractionalPart = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached while rewriting so setText does not re-enter this method; re-attached at the
        // end, also after a swallowed NumberFormatException.
        et.removeTextChangedListener(this);

        try {
            int inilen = et.getText().length();

            String v = s.toString();

            int cp = et.getSelectionStart();
            if (hasFractionalPart) {
                String enFormat = strUSDtoStrUSD(v);
                et.setText(enFormat);
            } else {
                // E.g. "12,3456" parses to 123456.0 and becomes "123,456"; a value of 0, which
                // empty or unparseable text also yields, leaves the field empty, but a lone "-"
                // stays to start a negative number.
                String enFormat = formatNumber(strUSDToDbl(v), ',', '.');
                if (enFormat.equals("0")) {
                    enFormat = v.equals("-") ? "-" : "";
                }
                et.setText(enFormat);
            }
            // Keep the cursor at the same position relative to the reformatted text
            if (inilen > 0) {
                int endlen = et.getText().length();
                // E.g. "999" with the cursor at 3, typing "9" gives "9999" (cursor 4, length 4),
                // reformatted to "9,999" (length 5), so the cursor moves to 4 + 1 = 5.
                int sel = cp + (endlen - inilen);
                if (sel >= 0 && sel <= et.getText().length()) {
                    // A lone "." becomes "0." (it parses as 0 and the dot is kept), so the cursor
                    // is forced past the dot.
                    if (et.getText().toString().equals("0.")) {
                        et.setSelection(et.getText().length());
                    } else {
                        et.setSelection(sel);
                    }
                } else if (endlen > 0) {
                    et.setSelection(endlen - 1);
                } else {
                    et.setSelection(0);
                }
            }
        } catch (NumberFormatException nfe) {
        }

        et.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(".")) {
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }
    }

    /**
     * Formats text containing a dot, restoring what was typed after the dot wherever the numeric
     * formatting loses it.
     */
    private static String strUSDtoStrUSD(String str) {

        double dbl = strUSDToDbl(str);

        boolean decimalExists = isDecimalExists(str);

        String strUSDFormat = formatNumber(dbl, ',', '.');

        // The formatter drops a zero fraction: "12.0" formats as "12", so the typed "0" is
        // re-appended; "1,234." has no digits after the dot and gets just "." back.
        if (! strUSDFormat.contains(".")) {
            if (decimalExists) {
                int decimalVal = decimalValue(str);
                if (decimalVal > 0) {
                    strUSDFormat = bulatValueStr(str) + "." + decimalValueStr(str);
                } else {
                    int decimalLgt = decimalLength(str);
                    if (decimalLgt > 0) {
                        String decStr = decimalValueStr(str);
                        // Also reached when the fraction has more digits than an int holds, so
                        // the typed integer part is used and not the rounded value.
                        strUSDFormat = formatNumber(strUSDToDbl(bulatValueStr(str)), ',', '.')
                                + "." + decStr;
                    } else {
                        strUSDFormat += ".";
                    }
                }
            }
        } else {
            int decimalLengthOri = decimalLength(str);
            int decimalLengthFormat = decimalLength(strUSDFormat);
            // The US format keeps at most three fraction digits and drops trailing zeros, so when
            // the typed fraction is longer (e.g. "1,234.50" formats as "1,234.5") the typed
            // integer part and fraction are used verbatim.
            if (decimalLengthOri > decimalLengthFormat) {
                String bulatVal = bulatValueStr(str);
                String decStr = decimalValueStr(str);

                strUSDFormat = bulatVal + "." + decStr;
            }
        }

        return strUSDFormat;
    }


    /**
     * Starts from the US-locale number format (grouping on, up to three fraction digits) and swaps
     * in the given separators.
     */
    private static String formatNumber(double dbl, char group, char dec) {
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(group);
        symbols.setDecimalSeparator(dec);
        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(dbl);
    }

    /**
     * Only text up to a second dot counts: "1,234.5.6" becomes "1234.5", with commas removed from
     * the integer part and all non-digits from the fraction.
     */
    private static double strUSDToDbl(String strUSD) {

        double doubleNya = 0;

        String s = "";

        String[] strArryComma = strUSD.split("\\.");
        int idxComma = strUSD.lastIndexOf('.');
        if (idxComma > -1) {
            if (strArryComma.length > 1) {
                String firstStr = strArryComma[0];
                String lastStr = strArryComma[1];
                firstStr = firstStr.replaceAll("[^0-9-]+", "");
                lastStr = lastStr.replaceAll("[^0-9]+", "");
                s = firstStr + "." + lastStr;
            } else {
                // Reached for "1234." or ".", because split drops the trailing empty piece.
                s = strUSD.replaceAll("[^0-9-]+", "");
            }
        } else {
            s = strUSD.replaceAll("[^0-9-]+", "");
        }

        doubleNya = strToDbl(s);

        return doubleNya;
    }

    /**
     * Empty or unparseable text such as "" or "-" gives 0 after the stack trace is printed.
     */
    private static double strToDbl(String strVal) {
        String s = "";
        String[] strArryDot = strVal.split("\\.");
        if (strArryDot.length > 1) {
            String strVal1 = strArryDot[0];
            String strVal2 = strArryDot[1];
            strVal1 = strVal1.replaceAll("[^0-9-]+", "");
            strVal2 = strVal2.replaceAll("[^0-9]+", "");
            s = strVal1.trim() + "." + strVal2.trim();
        } else {
            s = strVal.replaceAll("[^0-9-]+", "");
            s = s.trim();
        }

        double doubleNya = 0;
        try {
            doubleNya = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return doubleNya;
    }

    private static boolean isDecimalExists(String strUSD) {

        int idxComma = strUSD.lastIndexOf('.');
        if (idxComma > -1) {

            return true;
        }

        return false;
    }

    /**
     * Integer value of the segment after the first dot, or 0 when none follows; leading zeros
     * vanish, so "000" gives 0.
     */
    private static int decimalValue(String strUSD) {

        String[] strArryComma = strUSD.split("\\.");

        int decimalVal = 0;
        int idxComma = strUSD.lastIndexOf('.');
        if (idxComma > -1) {
            if (strArryComma.length > 1) {
                String lastStr = strArryComma[1];
                decimalVal = strToInt(lastStr);
            }
        }

        return decimalVal;
    }

    /**
     * Text before the first dot, as typed and ungrouped; the whole string when nothing follows the
     * dot.
     */
    private static String bulatValueStr(String strUSD) {

        String[] strArryComma = strUSD.split("\\.");

        String bulatValStr = strUSD;
        int idxComma = strUSD.lastIndexOf('.');
        if (idxComma > -1) {
            if (strArryComma.length > 1) {
                bulatValStr = strArryComma[0];
            }
        }

        return bulatValStr;
    }

    private static String decimalValueStr(String strUSD) {

        String[] strArryComma = strUSD.split("\\.");

        String decimalValStr = "";
        int idxComma = strUSD.lastIndexOf('.');
        if (idxComma > -1) {
            if (strArryComma.length > 1) {
                decimalValStr = strArryComma[1];
            }
        }

        return decimalValStr;
    }


    /**
     * Length of the segment between the first and second dot; 0 for "1234." or text without a dot.
     */
    private static int decimalLength(String strUSD) {

        String[] strArryComma = strUSD.split("\\.");

        int decimalLength = 0;
        int idxComma = strUSD.lastIndexOf('.');
        if (idxComma > -1) {
            if (strArryComma.length > 1) {
                String lastStr = strArryComma[1];
                decimalLength = lastStr.length();
            }
        }

        return decimalLength;
    }

    /**
     * Only the part before any dot is parsed; empty input, or more digits than an int holds, gives
     * 0.
     */
    private static int strToInt(String strVal) {
        String s = "";
        String[] strArryDot = strVal.split("\\.");
        if (strArryDot.length > 1) {
            String strVal1 = strArryDot[0];
            String strVal2 = strArryDot[1];
            strVal1 = strVal1.replaceAll("[^0-9-]+", "");
            strVal2 = strVal2.replaceAll("[^0-9]+", "");
            s = strVal1.trim();
        } else {
            s = strVal.replaceAll("[^0-9-]+", "");
            s = s.trim();
        }

        int intNya = 0;
        try {
            intNya = Integer.parseInt(s.replaceAll("[^0-9-]+", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        return intNya;
    }
}
