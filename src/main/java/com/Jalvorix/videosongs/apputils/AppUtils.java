/*
 * Small helpers the screens share: one static progress dialog for loading, a network check with
 * its warning dialog, and conversions for time and screen units.
 */
package com.Jalvorix.videosongs.apputils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.Jalvorix.videosongs.R;

public class AppUtils {
    /** The one progress dialog that requests show and their replies remove. */
    private static ProgressDialog progressDialog;

    public static void showSimpleProgressDialog(Context context) {
        // A second show while the dialog is up reuses it, so one remove clears it for every
        // request in flight; the last argument makes it not cancelable.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(context, "", "Loading...", true, false);
        }
    }

    public static void removeSimpleProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the dialog's window went with its activity
            e.printStackTrace();
        }
        // Reset even when dismiss threw, so the next show builds a fresh dialog.
        progressDialog = null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active at all.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showInternetNotAvailDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.internet_not_available)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Seconds since the epoch. */
    public static long getTimeStamp() {
        // Integer division drops the milliseconds, e.g. 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static float convertPixelToDp(float px, Context context) {
        // densityDpi over 160 is the scale, e.g. 480 dpi gives 3, so 300 px becomes 100 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
