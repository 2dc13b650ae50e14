/*
 * Implements AbstractBiller by handing purchases, music, exit, more games and lifecycle to an
 * IBillingWrapper, while it answers billing-point questions from the wrapper and gift questions
 * from Settings. applicationHeater must run before the gift-dialog flags are read or written,
 * because those flags live in the Application's shared preferences. initialiseFromActivity must
 * run before any wrapper call, because it creates the wrapper and loads the billing points from
 * Settings into it. Unknown billing indexes give false, null, 0, "0" or an empty string rather
 * than an exception.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrator.common.Consts;
import com.talrator.common.Log;
import com.talrator.common.Settings;

/**
 * The biller over the CMCC/YSDK billing wrapper, with the billing points and IAP gifts from
 * Settings.
 */
public class Biller extends AbstractBiller {
    private static final String TAG = "MySDK Biller";
    private static final String PREFERENCES = "mysdk_biller";
    /**
     * Each flag's key is this prefix plus the billing index, so every index has its own flag in
     * the one preferences file.
     */
    private static final String GIFT_DIALOG_SHOWN = "iap_gift_dialog_shown_";

    private Application mApplication;
    private IBillingWrapper mWrapper;

    @Override
    public void applicationHeater(Application app) {
        mApplication = app;
    }

    @Override
    public void initialiseFromActivity(Activity activity) {
        // A new wrapper is made on each call, so calling this again replaces the wrapper along
        // with its billing points.
        mWrapper = new BillingWrapperCMCCYSDK();
        mWrapper.initializeApp(activity);
        mWrapper.setBillingPoints(Settings.Instance.getBillingPoints());
    }

    @Override
    public void doBilling(Context context, String BillingIndex, AbstractChinaBillingPayCallback payCallback) {
        mWrapper.doBilling(context, BillingIndex, payCallback);
    }

    @Override
    public boolean isBillingIndexEnabled(String BillingIndex) {
        BillingPoint bp = mWrapper.getBillingPoint(BillingIndex);
        if (bp == null) {
            Log.e(TAG, "Billing Point '" + BillingIndex + "' is not defined.");
            return false;
        }
        // The warning is logged only while the point's error-shown flag is false; the enabled
        // state is returned either way.
        if (!bp.isEnabled() && !bp.isIsBillingIndexEnabledErrorShown()) {
            Log.w(TAG, "Billing Point '" + BillingIndex + "' is disabled.");
        }
        return bp.isEnabled();
    }

    @Override
    public String getPriceForBillingIndex(String BillingIndex) {
        BillingPoint bp = mWrapper.getBillingPoint(BillingIndex);
        if (bp == null) return null;
        if (bp.getPrice() == null && !bp.isGetPriceForBillingIndexErrorShown()) {
            Log.e(TAG, "Billing Point '" + BillingIndex + "' has no price.");
        }
        return bp.getPrice();
    }

    @Override
    public int getAmountForBillingIndex(String BillingIndex) {
        BillingPoint bp = mWrapper.getBillingPoint(BillingIndex);
        if (bp == null) return 0;
        try {
            // The amount is held as text: "100" gives 100, while null or anything that is not a
            // whole number throws NumberFormatException and falls to 0.
            return Integer.parseInt(bp.getAmount());
        } catch (NumberFormatException ex) {
            if (!bp.isGetAmountForBillingIndexErrorShown()) {
                Log.e(TAG, "Billing Point '" + BillingIndex + "' has no whole amount: " + bp.getAmount());
            }
            return 0;
        }
    }

    @Override
    public String getNormalDiscountForBillingIndex(String BillingIndex) {
        BillingPoint bp = mWrapper.getBillingPoint(BillingIndex);
        // An unknown index gives the text "0"; a known index gives its discount as stored.
        return bp == null ? "0" : bp.getNormal_discount();
    }

    @Override
    public int getIAPGiftAmountForBillingIndex(String BillingIndex) {
        Settings.IAPGift gift = Settings.Instance.getIAPGift(BillingIndex);
        return gift == null ? 0 : gift.getAmount();
    }

    @Override
    public boolean isIAPGiftEnabledForBillingIndex(String BillingIndex) {
        // A gift counts as enabled only while time remains, so a gift that is absent or past its
        // end is off.
        return getIAPGiftRemainingTimeForBillingIndex(BillingIndex) > 0;
    }

    @Override
    public String getIAPGiftText(String BillingIndex) {
        Settings.IAPGift gift = Settings.Instance.getIAPGift(BillingIndex);
        return gift == null ? "" : gift.getText();
    }

    @Override
    public long getIAPGiftRemainingTimeForBillingIndex(String BillingIndex) {
        Settings.IAPGift gift = Settings.Instance.getIAPGift(BillingIndex);
        if (gift == null) return 0;
        // The end time is in seconds and the server time in milliseconds, hence the division. With
        // an end of 1,000,100 s and a server time of 1,000,000,500 ms, integer division gives
        // 1,000,000, which leaves 100 seconds.
        long remaining = gift.getEndTime() - Settings.Instance.getCurrentServerTimeInMilliseconds() / 1000;
        // A gift past its end would give a negative count, so the result is clamped to 0.
        return Math.max(remaining, 0);
    }

    @Override
    public boolean isIAPGiftDialogShownForBillingIndex(String BillingIndex) {
        // An index whose flag was never written reads as false.
        return getPreferences().getBoolean(GIFT_DIALOG_SHOWN + BillingIndex, false);
    }

    @Override
    public void setIAPGiftDialogShownForBillingIndex(String BillingIndex, boolean giftDialogShown) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getPreferences().edit().putBoolean(GIFT_DIALOG_SHOWN + BillingIndex, giftDialogShown).apply();
    }

    private SharedPreferences getPreferences() {
        return mApplication.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public int isMusicEnabled() {
        return mWrapper.isMusicEnabled();
    }

    @Override
    public void exit(Context context, TalraTorExitCallback callback) {
        mWrapper.exit(context, callback);
    }

    @Override
    public void viewMoreGames(Context context) {
        mWrapper.viewMoreGames(context);
    }

    @Override
    public void viewMoreGames(Context context, Consts.GameStore store) {
        mWrapper.viewMoreGames(context, store);
    }

    @Override
    public void onActivityLifeCycle(int lc, Context ctx) {
        // The wrapper takes resume (4), pause (5) and destroy (7).
        if (lc == 4) {
            mWrapper.onResume(ctx);
        } else if (lc == 5) {
            mWrapper.onPause(ctx);
        } else if (lc == 7) {
            // Any code other than 4, 5 and 7 matches no branch and is ignored.
            mWrapper.deinitializeBilling();
        }
    }

    @Override
    public void onActivityLifeCycle(int lc, Intent intent) {
        // The billing SDKs take no intents.
    }

    @Override
    public void onGameEvent(int event) {
        // The billing SDKs take no game events.
    }
}
