/*
 * Passes each level to android.util.Log with the same tag and message, so all SDK code logs
 * through one class.
 */
package com.talrator.common;

/**
 * The SDK's log, over android.util.Log.
 */
public class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
