// Stand-in for China Mobile's game billing SDK (not the real SDK): only what this app calls.
// Purchases always answer unpaid (3), later on the main thread.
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

    /**
     * Ignores every argument except billingIndex and callback, and always answers 3 on a later
     * main-looper turn. The real SDK runs its own payment flow and reports the outcome the user
     * reached.
     */
    public static void doBilling(Context context, boolean useSMS, boolean isRepeated, final String billingIndex,
                                 String cpParam, final IPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(3, billingIndex, "CMCC stand-in result 3");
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
