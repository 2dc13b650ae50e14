// Stand-in for China Mobile's game billing SDK (not the real SDK): only what this app calls.
// Purchases answer unpaid (3) later on the main thread unless a test calls payNextPurchase.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface {
    private static final String TAG = "CMCC stand-in";

    private static boolean sPayNextPurchase;

    public interface IPayCallback {
        void onResult(int result, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp");
    }

    /** For tests: the next purchase is paid. */
    public static void payNextPurchase() {
        sPayNextPurchase = true;
    }

    public static void doBilling(Context context, boolean useSMS, boolean isRepeated, final String billingIndex,
                                 String cpParam, final IPayCallback callback) {
        final int result = sPayNextPurchase ? 1 : 3;
        sPayNextPurchase = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, billingIndex, "CMCC stand-in result " + result);
            }
        });
    }

    /** The exit screen: a plain two-button dialog. */
    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage("退出游戏？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }

    public static void exitApp() {
        Log.i(TAG, "exitApp");
    }

    public static void viewMoreGames(Context context) {
        Log.i(TAG, "viewMoreGames");
    }
}
