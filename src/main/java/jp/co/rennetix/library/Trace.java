/*
 * Sends debug and error lines to the Android log under one shared tag.
 */
package jp.co.rennetix.library;

import android.util.Log;

public final class Trace {
    public static final String TAG = "ssshawai";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
