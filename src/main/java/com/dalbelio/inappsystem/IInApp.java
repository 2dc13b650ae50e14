/*
 * Declares the in-app purchasing system that GameActivity drives. It has seven lifecycle methods
 * forwarded from the activity and queries on whether purchases are enabled. Requests for prices,
 * purchases, consumption and restored purchases each take a long opaque value and an
 * InAppCallback.
 */
package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.List;

/**
 * The in-app system that the game's activity and engine drive.
 */
public abstract class IInApp {
    public abstract void onCreate();

    public abstract void onNewIntent(Intent intent);

    public abstract void onDestroy();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract boolean isInAppEnabled();

    public abstract boolean hasNonConsumableInApps();

    public abstract void retrievePriceList(List<String> inAppList, long opaque, InAppCallback callback);

    public abstract void buyInApp(String inAppId, long opaque, InAppCallback callback);

    public abstract void retrievePurchases(long opaque, InAppCallback callback);

    /**
     * GameActivity calls this after every activity result and ignores the boolean it returns.
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void consumeInApp(String inApp, long opaque, InAppCallback callback);

    public abstract void setDefaultBuyInAppCallback(InAppCallback callback);

    public abstract boolean hasExternalExitDialog();

    /**
     * GameActivity calls this only after hasExternalExitDialog returns true; it passes finish as
     * onConfirmExit and null as onCancelExit.
     */
    public abstract void showExternalExitDialog(Runnable onConfirmExit, Runnable onCancelExit);

    public abstract String getBonusForInApp(String inAppId);
}
