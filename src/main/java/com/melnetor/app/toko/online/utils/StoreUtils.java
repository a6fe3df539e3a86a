/*
 * Supplies the store's contact email from a bundled asset file, email.txt. The text is checked
 * against Android's email pattern, and a fixed placeholder address is substituted when the file is
 * missing, empty or does not hold a valid address.
 */
package com.melnetor.app.toko.online.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StoreUtils {

    public static String getStoreEmail(Context context){
        // All lines of the file are joined with no separator, so a trailing newline does not spoil
        // the match.
        String email = readgetAssetsFile("email.txt", context);
        if (!isValidEmail(email)){
            // fallback when the asset holds no valid address
            email = "store@shop.example";
        }

        return email;
    }

    private static boolean isValidEmail(CharSequence target) {
        // The empty check covers the empty string that readgetAssetsFile returns when the asset
        // cannot be opened.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private static String readgetAssetsFile(String file, Context context){
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            // Any failure here, including a missing asset, is swallowed, and whatever text was
            // read before it is returned.
            fIn = context.getResources().getAssets().open(file);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line;
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        }
        catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }

}
