/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.Jalvorix.videosongs.apputils;

import android.util.Log;

public class L {
    private static final String TAG = "VideoSongs";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
