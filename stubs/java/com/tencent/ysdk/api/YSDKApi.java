// Stand-in for Tencent YSDK (not the real SDK): guest login and Midas payment, answered later on
// the main thread like the real service. Payments always answer unpaid (cancelled).
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK stand-in";

    private static Context sContext;
    private static UserListener sUserListener;
    private static String sLoggedInOpenId;
    private static boolean sFailNextLogin;

    public static void onCreate(Activity activity) {
        sContext = activity.getApplicationContext();
        Log.i(TAG, "onCreate");
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    /** For tests: the next login fails. */
    public static void failNextLogin() {
        sFailNextLogin = true;
    }

    /**
     * Makes a local guest id with no network or login screen. The real YSDK logs in through
     * Tencent's service.
     */
    public static void login(final ePlatform platform) {
        final boolean fail = sFailNextLogin;
        sFailNextLogin = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserLoginRet ret = new UserLoginRet();
                if (fail) {
                    ret.ret = 1;
                    ret.msg = platform + " login failed";
                } else {
                    sLoggedInOpenId = guestOpenId();
                    ret.open_id = sLoggedInOpenId;
                }
                sUserListener.OnLoginNotify(ret);
            }
        });
    }

    /** The guest's open id, made once per install. */
    private static String guestOpenId() {
        SharedPreferences preferences = sContext.getSharedPreferences("ysdk_standin", Context.MODE_PRIVATE);
        String openId = preferences.getString("guest_open_id", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            preferences.edit().putString("guest_open_id", openId).apply();
        }
        return openId;
    }

    public static void logout() {
        sLoggedInOpenId = null;
        Log.i(TAG, "logout");
    }

    /**
     * Checks only whether a login happened and ignores zoneId, appKey and the extra data. A
     * logged-in buyer always gets payState 1, whereas real Midas shows its payment screen and
     * reports the actual outcome.
     */
    public static void buyGoods(String zoneId, final PayItem item, String appKey, byte[] resData,
                                String midasExt, String ysdkExt, final PayListener listener) {
        final boolean loggedIn = sLoggedInOpenId != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayRet ret = new PayRet();
                if (!loggedIn) {
                    ret.ret = 1;
                    ret.flag = 3100;
                    ret.extendInfo = "not logged in";
                } else {
                    ret.payState = 1;
                    ret.extendInfo = item.id + " x" + item.num + " for " + item.price;
                }
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void handleIntent(Intent intent) {
        Log.i(TAG, "handleIntent " + intent);
    }

    /**
     * This and the other lifecycle hooks only log, while the real YSDK passes them on to its own
     * modules.
     */
    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
