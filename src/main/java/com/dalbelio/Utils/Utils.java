/*
 * Logs the message at info level through android.util.Log under the tag.
 */
package com.dalbelio.Utils;

public class Utils {
    public static void Log(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
