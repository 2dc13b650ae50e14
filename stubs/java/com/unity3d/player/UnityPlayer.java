// Stand-in for Unity's player (not Unity): logs the messages that Unity would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity stand-in", gameObject + "." + method + "(" + message + ")");
    }
}
