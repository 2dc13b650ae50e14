package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.common.Consts;

/**
 * What MyBilling asks of a biller: purchases, the billing points' values, IAP gifts, exit and the
 * activity lifecycle by the codes in MyBilling.
 */
public abstract class AbstractBiller {
    public abstract void applicationHeater(Application app);

    public abstract void initialiseFromActivity(Activity activity);

    public abstract void doBilling(Context context, String BillingIndex, AbstractChinaBillingPayCallback payCallback);

    public abstract boolean isBillingIndexEnabled(String BillingIndex);

    /**
     * @return The price text, or null for an unknown billing index.
     */
    public abstract String getPriceForBillingIndex(String BillingIndex);

    public abstract int getAmountForBillingIndex(String BillingIndex);

    public abstract String getNormalDiscountForBillingIndex(String BillingIndex);

    public abstract int getIAPGiftAmountForBillingIndex(String BillingIndex);

    public abstract boolean isIAPGiftEnabledForBillingIndex(String BillingIndex);

    public abstract String getIAPGiftText(String BillingIndex);

    /**
     * @return Seconds until the gift ends, 0 when it has ended or there is none.
     */
    public abstract long getIAPGiftRemainingTimeForBillingIndex(String BillingIndex);

    public abstract boolean isIAPGiftDialogShownForBillingIndex(String BillingIndex);

    public abstract void setIAPGiftDialogShownForBillingIndex(String BillingIndex, boolean giftDialogShown);

    public abstract int isMusicEnabled();

    public abstract void exit(Context context, TalraTorExitCallback callback);

    public abstract void viewMoreGames(Context context);

    public abstract void viewMoreGames(Context context, Consts.GameStore store);

    public abstract void onActivityLifeCycle(int lc, Context ctx);

    public abstract void onActivityLifeCycle(int lc, Intent intent);

    public abstract void onGameEvent(int event);
}
