package com.pelsanex.ezauth;

import android.util.Log;

/**
 * Logging of the EZAuth client and the tasks, on android.util.Log; enabled decides whether
 * anything is written.
 */
public class EZLog {

    public static boolean enabled = true;

    public static void v(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }
}
