/*
 * Stateless static helpers for screens: styled label and status text, form checks for phone and
 * zip code, and conversions for file types, dp sizes and timestamps. convertStatusText reads its
 * colour through SPAPP.get(), so the application object must exist before it is called.
 */
package com.misania.lafitah.installer.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.misania.lafitah.installer.BuildConfig;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * "label value" with only the label in bold, e.g. "Order Number : 1024".
     */
    public static SpannableStringBuilder convertBoldText(String label, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        // The bold span covers only 0 to label.length(). With SPAN_EXCLUSIVE_EXCLUSIVE it does not
        // grow onto the space and value appended after it.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        // A null value leaves just the bold label followed by one space.
        if (value != null) builder.append(value);
        return builder;
    }

    /**
     * "Status :  <status>" with the status in red, as in OrdersAdapter.
     */
    public static SpannableStringBuilder convertStatusText(String status) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("Status : ");
        // A null status throws inside this block, and the builder comes back holding only the
        // prefix.
        try {
            builder.append(" ");
            builder.append(status);
            // The span starts at length minus status.length(), which is exactly the status just
            // appended. For "Done" after the 10-character prefix "Status :  ", it covers 10 to 14.
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SPAPP.get(), R.color.textRed)),
                    builder.length() - status.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return builder;
    }

    /**
     * Guessed from the file name, e.g. "image/jpeg" for a .jpg.
     */
    public static String getFileMimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // A name with no known extension, such as "notes.xyz", falls back to the generic binary
        // type.
        return type != null ? type : "application/octet-stream";
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 10 to 15 characters of phone number, e.g. "5551234567" or "+1 555-123-4567".
     */
    public static boolean isValidMobile(String phone) {
        // Spaces, dashes and parentheses count toward the length. "(555) 123-4567" is 14
        // characters and passes the length test, while any 9-character input fails before the
        // pattern is tried.
        return phone != null && phone.length() >= 10 && phone.length() <= 15 && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * US zip code: "12345" or "12345-6789".
     */
    public static boolean isValidZipCode(String zipCode) {
        // String.matches must cover the whole string, so "123456" and " 12345" both fail.
        return zipCode != null && zipCode.matches("\\d{5}(-\\d{4})?");
    }

    /**
     * Converts dp to pixels.
     */
    public static int getPixels(int dp, Context context) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Milliseconds to local date and time, e.g. "03/15/2024 02:30 PM".
     */
    public static String simpleDateTime(long millis) {
        // A new SimpleDateFormat per call avoids sharing one across threads, since it is not
        // thread-safe. Locale.US keeps the digits and AM/PM in English, while the time zone is the
        // device default.
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date(millis));
    }
}
