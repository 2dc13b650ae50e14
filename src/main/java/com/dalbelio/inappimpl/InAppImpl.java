/*
 * Adapts the game's in-app purchase interface to the MyBilling library and its channel SDK.
 * Activity lifecycle calls are forwarded to MyBilling, and onCreate registers this object for
 * channel login events, which report the signed-in user through the change-user callback. While
 * resumed, a timer polls three visibility flags and reports changes through the set-tag and
 * remove-tag callbacks, and the native logout event is handled. Purchases start on the UI thread
 * and their results return through MySDKInAppListener, which adds the caller's opaque value before
 * invoking the callback.
 */
package com.dalbelio.inappimpl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventListener;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.InAppCallback;
import com.talrator.billing.BillingResult;
import com.talrator.billing.ChinaBillingPayCallback;
import com.talrator.billing.IChinaBillingListener;
import com.talrator.billing.ITalraTorExitCallbackListener;
import com.talrator.billing.MyBilling;
import com.talrator.billing.TalraTorExitCallback;
import com.talrator.channels.IChannelEventListener;
import com.talrator.common.Settings;
import com.talrator.services.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class InAppImpl extends IInApp implements ICppEventListener, IChannelEventListener {
    private static final String TAG = "MySDK::InAppImpl";

    private Activity mMainActivity = null;
    /**
     * Used by retrievePriceList when no callback is given; set only through
     * setDefaultBuyInAppCallback.
     */
    private InAppCallback mDefaultInAppCallback = null;
    private InAppCallback mSetTagCallback = null;
    private InAppCallback mRemoveTagCallback = null;
    private InAppCallback mChangeUser = null;
    private final String LOGOUT_BUTTON = "talrator_logout_button"; // key for "Logout" button
    /**
     * Exists only between onResume and onPause: each onResume creates a new timer and onPause
     * cancels and clears it.
     */
    private Timer mTimer = null;

    public InAppImpl(Activity mainActivity, InAppCallback setTagCallback,
                     InAppCallback removeTagCallback, InAppCallback changeUser) {
        mMainActivity = mainActivity;
        mSetTagCallback = setTagCallback;
        mRemoveTagCallback = removeTagCallback;
        mChangeUser = changeUser;
    }

    @Override
    public void onCreate() {
        // The new Settings object is discarded; the next lines rely on Settings.Instance being
        // available after this call.
        new Settings(mMainActivity);
        MyBilling.initializeApp(mMainActivity);
        MyBilling.onCreate(mMainActivity);

        Settings.Instance.getChannelSdk().addListener(this);
        // The listener is added before the login check, so the check's outcome can reach
        // onChannelEvent.
        Settings.Instance.getChannelSdk().checkLogin();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        MyBilling.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        MyBilling.onDestroy(mMainActivity);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        MyBilling.onResume(mMainActivity);
        // Attached here and detached in onPause, so the logout event is handled only while
        // resumed.
        CppEventManager.attachListener(LOGOUT_BUTTON, this);

        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        mTimer = new Timer(true);
        TimerTask action = new TimerTask() {
            // The cache belongs to this task, so each onResume starts with an empty one and the
            // first run after resuming reports all three flags again.
            Map<String, Boolean> mCache = new HashMap<>(); // simple cache to prevent unnecessary callback calls

            private void processValue(boolean value, String key) {
                // Skips a key whose value matches the last reported one. Example: more-games
                // visible on two runs calls set-tag once; if it then becomes hidden, remove-tag is
                // called with the same key.
                if (mCache.get(key) != null && mCache.get(key) == value) return;
                mCache.put(key, value);
                HashMap<String, Object> arguments = new HashMap<String, Object>();
                // The map carries the key as both its key and its value.
                arguments.put(key, key);
                if (value) {
                    mSetTagCallback.callback(arguments);
                }
                else {
                    mRemoveTagCallback.callback(arguments);
                }
            }

            public void run() {
                processValue(utils.IsMoreGamesButtonVisible(), "talrator_more_games"); // "More Games" button visibility state
                processValue(utils.IsTelecomDisclaimerVisible(), "talrator_disclaimer"); // Telecom disclaimer visibility state
                processValue(MyBilling.isShowLogoutButton(), "talrator_logout"); // "Logout" button visibility state
            }
        };

        // The first poll runs 2 seconds after resuming, then every 5 seconds at a fixed rate until
        // onPause cancels the timer.
        long delay = 2000; // in ms
        long period = 5000; // in ms
        mTimer.scheduleAtFixedRate(action, delay, period);

        Log.e(TAG, "onResume Finished");
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");

        CppEventManager.detachListener(this);
        // Cancelling stops further polls; a cancelled Timer cannot be reused, so the next onResume
        // creates a new one.
        mTimer.cancel();
        mTimer = null;

        MyBilling.onPause(mMainActivity);
    }

    @Override
    public void onStop() {
        Log.e(TAG, "onStop");

        MyBilling.onStop(mMainActivity);
    }

    @Override
    public void onRestart() {
        MyBilling.onRestart(mMainActivity);
    }

    @Override
    public boolean isInAppEnabled() {
        return true; // InApps are always enabled.
    }

    @Override
    public boolean hasNonConsumableInApps() {
        return false; // MySDK doesn't support non-consumable in-apps.
    }

    @Override
    public void retrievePriceList(List<String> inAppList, long opaque, InAppCallback callback) {
        HashMap<String, Object> arguments = new HashMap<String, Object>();
        // Builds JSON object text by hand, mapping each id to its price string. Example: ids a and
        // b, where only a has price 6.00, gives {"a":"6.00"}; an empty list, or one with no priced
        // ids, gives {}.
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        // The delimiter stays empty until an entry is written, so skipped ids never leave a stray
        // comma.
        String delimiter = "";
        for (String inAppId: inAppList) {
            String price = MyBilling.getPriceForBillingIndex(inAppId);
            if (price == null) continue;

            Log.e(TAG, "\t\tfound with price " + price);
            String inAppPrice = "\"" + inAppId + "\":" + "\"" + price + "\"";
            builder.append(delimiter).append(inAppPrice);
            delimiter = ",";
        }

        builder.append("}");
        arguments.put("prices", builder.toString());
        arguments.put("opaque", opaque);

        // A null callback sends the result to the default callback set by
        // setDefaultBuyInAppCallback.
        if (callback == null) {
            mDefaultInAppCallback.callback(arguments);
        }
        else {
            callback.callback(arguments);
        }
    }

    @Override
    public void buyInApp(String inAppId, long opaque, InAppCallback callback) {
        Log.e(TAG, "buyInApp: " + inAppId);
        // A new listener for each purchase keeps that purchase's opaque value and callback for its
        // result.
        MySDKInAppListener listener = new MySDKInAppListener(opaque, callback);
        ChinaBillingPayCallback payCallback = new ChinaBillingPayCallback(listener);
        // Billing starts on the main thread; inAppId and payCallback are captured by the Runnable.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyBilling.doBilling(mMainActivity, inAppId, payCallback); // start billing process
            }});
    }

    @Override
    public void retrievePurchases(long opaque, InAppCallback callback) {
        HashMap<String, Object> arguments = new HashMap<String, Object>();
        // Always reports an empty purchase list, in line with hasNonConsumableInApps returning
        // false.
        arguments.put("items", "[]");
        arguments.put("opaque", opaque);
        callback.callback(arguments);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to MyBilling and returns false whatever the request code.
        MyBilling.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    @Override
    public void consumeInApp(String inApp, long opaque, InAppCallback callback) {
        // Nothing to consume on the MySDK side, so this always reports success
        HashMap<String, Object> arguments = new HashMap<String, Object>();
        arguments.put("opaque", opaque);
        arguments.put("success", true);
        arguments.put("errorMsg", "");
        callback.callback(arguments);
    }

    @Override
    public void setDefaultBuyInAppCallback(InAppCallback callback) {
        mDefaultInAppCallback = callback;
    }

    @Override
    public boolean hasExternalExitDialog() {
        // Always true; showExternalExitDialog hands the exit prompt to MyBilling.
        return true;
    }

    @Override
    public void showExternalExitDialog(final Runnable onConfirmExit, final Runnable onCancelExit) {
        // Each choice in the billing library's exit prompt runs the matching Runnable; a null
        // Runnable is skipped.
        MyBilling.exit(mMainActivity, new TalraTorExitCallback(new ITalraTorExitCallbackListener() {
            @Override
            public void onConfirmExit() {
                if (onConfirmExit != null) {
                    onConfirmExit.run();
                }
            }

            @Override
            public void onCancelExit() {
                if (onCancelExit != null) {
                    onCancelExit.run();
                }
            }
        }));
    }

    @Override
    public String getBonusForInApp(String inAppId) {
        // Stays null unless a gift is enabled for this id.
        String result = null;
        if (MyBilling.isIAPGiftEnabledForBillingIndex(inAppId)) {
            long timeRemained = MyBilling.getIAPGiftRemainingTimeForBillingIndex(inAppId);
            long timeNow = System.currentTimeMillis() / 1000; // Time in seconds from 1970
            // The remaining time is added to the current time in seconds. Example: now 1000,
            // remaining 3600, amount 50 gives { "mana": 50, "finish": "4600" }.
            long timeFinish = timeNow + timeRemained;
            int qty = MyBilling.getIAPGiftAmountForBillingIndex(inAppId);
            result = "{ \"mana\": " + Integer.toString(qty) + ", \"finish\": " + "\"" + Long.toString(timeFinish) + "\" }";
        }
        return result;
    }

    /// Implementation of ICppEventListener interface, used for "Logout" button handling
    @Override
    public void processEvent(String eventName, Object eventArgument) {
        // Only the logout event is handled, by running MyBilling.doLogout on the UI thread.
        if (LOGOUT_BUTTON.equals(eventName)) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    MyBilling.doLogout();
                }
            });
        }
    }

    @Override
    public void onChannelEvent(int eventID, Object arg) {
        switch (eventID) {
            case 11: // login succeeded
                Log.i(TAG, "1 Current user info is: " + arg);
                Log.i(TAG, "2 Current user info is: " + MyBilling.getCurrentUserInfo());

                // The user id comes from the current user info, not from arg. A parse failure or a
                // missing field leaves it null, so the change-user callback then gets null, as on
                // cancel.
                String user = null;

                try {
                    JSONObject jsonObject = new JSONObject(MyBilling.getCurrentUserInfo());
                    user = jsonObject.getString("user_unique_identifier");
                } catch (Exception e) {
                }

                mChangeUser.callback(user);
                break;
            case 13: // login cancelled
                Log.i(TAG, "1 Login was cancelled. Current user info is: " + arg);
                Log.i(TAG, "2 Login was cancelled. Current user info is: " + MyBilling.getCurrentUserInfo());
                mChangeUser.callback((String) null);

                break;
            case 12: // login failed
                Log.i(TAG, "1 Login failed. Current user info is: " + arg);
                Log.i(TAG, "2 Login faild. Current user info is: " + MyBilling.getCurrentUserInfo());
                // A failed login asks the channel SDK to switch account and does not notify the
                // change-user callback.
                Settings.Instance.getChannelSdk().doSwitchAccount();
                break;
            case 14: // login in progress
                Log.i(TAG, "Login in progress. Please wait.");
                break;
            case 20: // logged out
                Log.i(TAG, "1 Logging out user info is: " + arg);
                Log.i(TAG, "2 Logging out user info is: " + MyBilling.getCurrentUserInfo());
                break;
            default:
                break;
        }
    }

    // Implementation of MySDK callback interface
    public class MySDKInAppListener implements IChinaBillingListener {
        long mOpaque = 0;
        InAppCallback mInAppCallback = null;

        public MySDKInAppListener(long opaque, InAppCallback callback) {
            this.mOpaque = opaque;
            this.mInAppCallback = callback;
        }

        @Override
        public void onChinaBillingResult(BillingResult result) {
            HashMap<String, Object> arguments = new HashMap<String, Object>();
            arguments.put("inAppId", result.getBillingIndex()); // Billing Index;
            switch (result.getResultCode()) {
                case 1: // success
                    // The receipt is built locally from the current milliseconds and the billing
                    // index, for example 123_item1.
                    String syntheticReceipt = Long.toString(System.currentTimeMillis()) + "_" + result.getBillingIndex();
                    arguments.put("receiptString", syntheticReceipt);
                    arguments.put("success", true); // Billing result
                    break;
                case 2: // error
                    arguments.put("success", false); // Billing result
                    arguments.put("errorMsg", result.getDesc()); // Error message
                    break;
                default: // any other status is treated as cancelled by the user
                    arguments.put("success", false); // Billing result
                    arguments.put("errorMsg", "inapp_user_cancelled"); // Error message
                    break;
            }
            doCallback(arguments);
        }

        @SuppressWarnings("unused")
        public void doCallback(HashMap<String, Object> arguments) {
            try {
                // The opaque value is added for every result code. Any exception from the callback
                // is caught and printed, so it does not leave this method.
                arguments.put("opaque", mOpaque); // Opaque object
                mInAppCallback.callback(arguments);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } // end of MySDKInAppListener class

} // end of InApp implementation class
