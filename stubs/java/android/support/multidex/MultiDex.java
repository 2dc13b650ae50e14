// Stand-in for the support library's MultiDex (not served on Maven Central): on Android 5 and
// later the platform loads every dex itself, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
