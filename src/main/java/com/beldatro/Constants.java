/*
 * Static helpers shared across screens: the phone pattern, rupee formatting, camera file naming
 * and keyboard hiding. Two of the methods simply forward to Utils.
 */
package com.beldatro;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Constants {

    /** A 10 digit mobile number, optionally after +91 or 0. */
    public static final Pattern PHONE = Pattern.compile("^(\\+91|0)?[6-9][0-9]{9}$");

    public static String decodeURL(String url) {
        return Utils.decodeURL(url);
    }

    public static boolean isConnectionAvailable(Context context) {
        return Utils.isConnectionAvailable(context);
    }

    /**
     * A new file for a camera photo, in the pictures folder that the FileProvider shares.
     */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Beldatro");
        // A null result means the folder neither existed nor could be created, so callers get null
        // instead of a file that cannot be written.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Milliseconds are part of the name, so two photos taken in the same second still get
        // different files; Locale.US keeps the digits ASCII whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    /**
     * A rupee amount in the Indian grouping, e.g. "450000" gives "₹ 4,50,000"; a value that isn't
     * a number is given back as it is.
     */
    public static String priceConvert(String price) {
        try {
            // Decimals are rounded to the nearest rupee before grouping, and the sign is set aside
            // and put back after the symbol.
            long amount = Math.round(Double.parseDouble(price.trim()));
            String digits = Long.toString(Math.abs(amount));
            String head = digits.length() > 3 ? digits.substring(0, digits.length() - 3) : "";
            StringBuilder grouped = new StringBuilder(digits.substring(head.length()));
            while (!head.isEmpty()) {
                // Worked case "-1234567.6": it rounds to -1234568, so digits is "1234568" and
                // "568" is kept; then "34," and "12," are put in front, giving "₹ -12,34,568".
                int cut = Math.max(0, head.length() - 2);
                grouped.insert(0, head.substring(cut) + ",");
                head = head.substring(0, cut);
            }
            return "\u20B9 " + (amount < 0 ? "-" : "") + grouped;
        } catch (NumberFormatException | NullPointerException e) {
            // Null input and non-numeric text both come back unchanged.
            return price;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
