package com.android.client;

import android.util.Log;

/**
 * Stand-in for the outside ad and analytics SDK, which is not available here. It shows no ads and
 * sends no events: each call only writes a log line.
 */
public class AndroidSdk {
    private static final String TAG = "AndroidSdk";

    public static void track(String category, String action, String label, int value) {
        Log.i(TAG, "track " + category + " " + action + " " + label + " " + value);
    }

    public static void showFullAd(String tag) {
        Log.i(TAG, "showFullAd " + tag);
    }
}
