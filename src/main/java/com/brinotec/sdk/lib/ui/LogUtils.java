/*
 * Wraps android.util.Log so that every level prints only while the static DEBUG flag is true. The
 * one-argument variants use the fixed tag "GSSdk". showStack logs an error with a new exception
 * attached, so the call path shows up in logcat.
 */
package com.brinotec.sdk.lib.ui;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "GSSdk";

    /**
     * Public and mutable, and true by default; setting it to false silences every method here.
     */
    public static boolean DEBUG = true;

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void showStack(String tag, String where) {
        if (DEBUG) {
            // The exception is never thrown; it only captures the current stack for the log entry.
            RuntimeException e = new RuntimeException("here");
            e.fillInStackTrace();
            Log.e(tag, "Called: " + where, e);
        }
    }

}
