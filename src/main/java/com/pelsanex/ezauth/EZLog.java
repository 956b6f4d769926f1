package com.pelsanex.ezauth;

import android.util.Log;

/**
 * Logging of the EZAuth client and the tasks, on android.util.Log.
 */
public class EZLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
