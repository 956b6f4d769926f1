/*
 * Thin wrappers around android.util.Log, one per level, that take the tag from the caller.
 */
package com.pelsanex.qelmc.util;

import android.util.Log;

/**
 * Logging tagged with the simple class name of the object that logs.
 */
public class QLog {

    private static String tag(Object source) {
        // A Class gives its own simple name, so static code can pass Util.class. Any other object
        // gives the simple name of its runtime class, and a null source throws.
        return source instanceof Class ? ((Class<?>) source).getSimpleName() : source.getClass().getSimpleName();
    }

    public static void v(Object source, String msg) {
        Log.v(tag(source), msg);
    }

    public static void d(Object source, String msg) {
        Log.d(tag(source), msg);
    }

    public static void i(Object source, String msg) {
        Log.i(tag(source), msg);
    }

    public static void w(Object source, String msg) {
        Log.w(tag(source), msg);
    }

    public static void e(Object source, String msg) {
        Log.e(tag(source), msg);
    }
}
