/*
 * Provides shared helpers through a lazily created singleton: a snackbar with white text, a
 * formatter that turns kilobytes into a readable size, a mobile or Wi-Fi connectivity check, and
 * calls that show or hide the keyboard. None of the methods keep state between calls.
 */
package com.alvimex.valam.mataji.ringtone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    
    private static Utils mInstance=null;

    /**
     * The method is synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized Utils getInstance() {
        if (mInstance ==null)
            mInstance =new Utils();

        return mInstance;
    }

    public void showSnackBar(View view, String msg) {
        try {
            // Any exception while building or styling the snackbar, such as a missing text view,
            // is printed and the message is not shown.
            Snackbar snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            View snackBarView = snackBar.getView();
            TextView txtSnak = snackBarView.findViewById(R.id.snackbar_text);
            txtSnak.setTextColor(Color.WHITE);
            snackBar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Takes a size in kilobytes as text and returns it with two decimals in KB or MB.
      */
     public String getSize(String size) {
        // The value 10 is kept when parsing fails, so an unparsable size reads "10.00 KB".
        float fileSizeInKB = 10;
         try {
             fileSizeInKB = Float.parseFloat(size);

         } catch (NumberFormatException e) {
             e.printStackTrace();
         }
        // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
        double fileSizeInMB = fileSizeInKB / 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        // Megabytes are used only above 1. "2048" gives "2.00 MB". "1024" gives exactly 1.0 MB, so
        // it stays "1024.00 KB", and "512" gives "512.00 KB".
        return fileSizeInMB > 1 ? df.format(fileSizeInMB).concat(" MB"): df.format(fileSizeInKB).concat(" KB");
    }

    /**
     * This function will check network connection availability
     */
    public boolean isInternetAvailable(Context _ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Returns true when either the mobile or the Wi-Fi network reports CONNECTED. Other
            // network types, and a missing ConnectivityManager, give false.
            return ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED));
        }
        return false;
    }

    /**
     * Hiding Keyboard
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh View stands in, so there is always a view to ask for a
        // window token.
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Showing soft keyboard
     */
    public void showKeyboard(Activity _ctx) {
        InputMethodManager imm = (InputMethodManager) _ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already shown hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    private static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }
}
