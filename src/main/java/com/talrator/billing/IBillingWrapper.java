/*
 * Declares the billing SDK layer that Biller delegates to: setup from an activity, purchases that
 * report through an AbstractChinaBillingPayCallback, billing-point lookup, lifecycle and exit.
 * Biller creates one in each initialiseFromActivity call, fills its billing points from Settings,
 * and then calls it.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import com.talrator.common.Consts;

import java.util.HashMap;

/**
 * A billing SDK behind the Biller.
 */
public interface IBillingWrapper {
    void initializeApp(Activity activity);

    void doBilling(Context context, String BillingIndex, AbstractChinaBillingPayCallback payCallback);

    void doBilling(Context context, boolean useSMS, boolean isRepeated, String billingIndex,
                   AbstractChinaBillingPayCallback payCallback);

    int isMusicEnabled();

    void deinitializeBilling();

    void exit(Context context, TalraTorExitCallback callback);

    void viewMoreGames(Context context);

    void viewMoreGames(Context context, Consts.GameStore provider);

    void setBillingPoints(HashMap<String, BillingPoint> billingPoints);

    void onPause(Context ctx);

    void onResume(Context ctx);

    BillingPoint getBillingPoint(String BillingIndex);
}
