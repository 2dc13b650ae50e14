/*
 * Static entry point the game calls for billing, channel, sharing and lifecycle work.
 * applicationHeater must run first, from the Application, to create the Biller and Channel and let
 * each prepare. initializeApp then registers both in Settings and initializes them from the
 * Activity. Query methods return fixed defaults when the biller or Settings.Instance is absent,
 * while billing, exit, store and lifecycle calls use the biller and channel directly. The Unity
 * variants wrap results in listeners that post them back with UnitySendMessage on the UI thread.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.channels.AbstractChannel;
import com.talrator.channels.Channel;
import com.talrator.common.Consts;
import com.talrator.common.Settings;
import com.talrator.services.utils;
import com.unity3d.player.UnityPlayer;

public class MyBilling{
	
    /**
     * Package-private and static; null until applicationHeater runs.
     */
    static AbstractBiller biller;
	private static AbstractChannel channel;

	/**
	 * Each call creates a new Biller and Channel, replacing any earlier pair; the channel prepares
	 * before the biller.
	 */
	public static void applicationHeater(Application app){
		biller = new Biller();
		channel = new Channel();
		
		channel.applicationHeater(app);
		biller.applicationHeater(app);
	}
	
	public static void initializeApp(Activity activity) { 
		// Fails fast when applicationHeater was never called.
		if (channel == null || biller == null){
			throw new NullPointerException("Channel and/or Biller is not properly initialized. Does the application class properly extend MySDKApplication?");
		}
		
		// The channel is placed in Settings before its own initialization, while the biller is
		// registered only after initialiseFromActivity returns.
		Settings.Instance.setChannelSdk(channel);
		channel.initializeChannel(activity);
		biller.initialiseFromActivity(activity);
		Settings.Instance.setBiller(biller);
	}
	
	public static void doBilling(Context context, String BillingIndex, ChinaBillingPayCallback payCallback) {
		// No null check, so calling this before applicationHeater throws NullPointerException.
		biller.doBilling(context, BillingIndex, payCallback);
	}
	
	public static boolean isBillingIndexEnabled(String BillingIndex){
		// Each query below returns a fixed default when not set up: false, "0", 0 or "", to match
		// its return type.
		if(biller == null || Settings.Instance == null) return false;
		return biller.isBillingIndexEnabled(BillingIndex);
	}
	public static String getPriceForBillingIndex(String BillingIndex) {
		if(biller == null || Settings.Instance == null) return "0";
		return biller.getPriceForBillingIndex(BillingIndex);
	}
	
	public static int getAmountForBillingIndex(String BillingIndex){
		if(biller == null || Settings.Instance == null) return 0;
		return biller.getAmountForBillingIndex(BillingIndex);
	}

	public static String getNormalDiscountForBillingIndex(String BillingIndex) {
		if(biller == null || Settings.Instance == null) return "0";
		return biller.getNormalDiscountForBillingIndex(BillingIndex);
	}
	
	public static int getIAPGiftAmountForBillingIndex(String BillingIndex){
		if(biller == null || Settings.Instance == null) return 0;
		return biller.getIAPGiftAmountForBillingIndex(BillingIndex);
	}

	public static boolean isIAPGiftEnabledForBillingIndex(String BillingIndex){
		if(biller == null || Settings.Instance == null) return false;
		return biller.isIAPGiftEnabledForBillingIndex(BillingIndex);
	}
	
	public static String getIAPGiftText(String BillingIndex){
		if(biller == null || Settings.Instance == null) return "";
		return biller.getIAPGiftText(BillingIndex);
	}
	
	public static long getIAPGiftRemainingTimeForBillingIndex(String BillingIndex){
		if(biller == null || Settings.Instance == null) return 0;
		return biller.getIAPGiftRemainingTimeForBillingIndex(BillingIndex);
	}
	
	public static boolean isIAPGiftDialogShownForBillingIndex(String BillingIndex){
		if(biller == null || Settings.Instance == null) return false;
		return biller.isIAPGiftDialogShownForBillingIndex(BillingIndex);
	}
	
	public static void setIAPGiftDialogShownForBillingIndex(String BillingIndex, boolean giftDialogShown){
		if(biller == null || Settings.Instance == null) return;
		biller.setIAPGiftDialogShownForBillingIndex(BillingIndex, giftDialogShown);
	}
	
	public static int isMusicEnabled() {
		// The default here is 1, while the CMCC/YSDK wrapper's isMusicEnabled returns 2.
		if(biller == null || Settings.Instance == null) return 1;
		return biller.isMusicEnabled();
	}
	public static void exit(Context context, TalraTorExitCallback callback) {
		// With a channel exit dialog, the channel is deinitialized before the biller's exit runs;
		// the wrapper's exit then only finishes the Activity when the channel does not exit on
		// deinit.
		if(channel.hasExitDialog()){
			channel.deinitializeChannel();
		}
		biller.exit(context, callback);
	}
	
	public static void viewMoreGames(Context context) {
		biller.viewMoreGames(context);
	}
	public static void viewMoreGames(Context context, Consts.GameStore store) {
		biller.viewMoreGames(context, store);
	}
	
	// Lifecycle codes: 1 create, 2 start, 3 restart, 4 resume, 5 pause, 6 stop, 7 destroy, 8 new intent, 9 activity result
	public static void onPause(Context ctx) {
		// Each lifecycle hook informs the biller first and then the channel; the biller gets the
		// Context or Intent as well.
		biller.onActivityLifeCycle(5, ctx);
		channel.onActivityLifeCycle(5);
	}
	public static void onResume(Context ctx) {
		biller.onActivityLifeCycle(4, ctx);
		channel.onActivityLifeCycle(4);
	}
	public static void onCreate(Context ctx) {
		biller.onActivityLifeCycle(1, ctx);
		channel.onActivityLifeCycle(1);
	}
	public static void onDestroy(Context ctx) {
		biller.onActivityLifeCycle(7, ctx);
		channel.onActivityLifeCycle(7);
	}
	public static void onNewIntent(Intent it) {
		biller.onActivityLifeCycle(8, it);
		channel.onActivityLifeCycle(8,it);
	}
	public static void onStart(Context ctx) {
		biller.onActivityLifeCycle(2, ctx);
		channel.onActivityLifeCycle(2);
	}
	public static void onRestart(Context ctx) {
		biller.onActivityLifeCycle(3, ctx);
		channel.onActivityLifeCycle(3);
	}
	public static void onStop(Context ctx) {
		biller.onActivityLifeCycle(6, ctx);
		channel.onActivityLifeCycle(6);
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the channel receives activity results; the biller is not told.
		channel.onActivityLifeCycle(9, data, requestCode, resultCode);
	}
	/**
	 * Use this method to call MySDK doBilling from a game developed with Unity3D.
	 * @param context The current Activity as Context, this is needed to start China Billing SDK.
	 * @param BillingIndex The ID of the Billing Point
	 * @param gameObject The parameter gameObject of Unity's UnitySendMessage()
	 * @param callback The parameter callback of Unity's UnitySendMessage()
	 * @see UnityPlayer
	 */
	public static void doBillingUnity(final Context context, final String BillingIndex, final String gameObject, final String callback) {
		// Forwards each billing result to Unity as the JSON from BillingResult.toJSON.
		IChinaBillingListener listener = new IChinaBillingListener() {
			
			@Override
			public void onChinaBillingResult(BillingResult result) {
				// A Context that is not an Activity throws ClassCastException here; a null context
				// takes the direct-send branch below.
				Activity act = (Activity)context;
				if(act!=null){
					act.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
						}
						
					});
				}
				else {
					UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
				}
			}
		};
		ChinaBillingPayCallback payCallback = new ChinaBillingPayCallback(listener);
		
		// Same path as doBilling, with a listener that reports back to Unity.
		biller.doBilling(context, BillingIndex, payCallback);
	}

	/**
	 * Use this method to launch MySDK exit() from a game developed with Unity3D.
	 * @param context The current Activity as Context, this is needed to launch China's exit dialog.
	 * @param gameObject The parameter gameObject of Unity's UnitySendMessage()
	 * @param callback The parameter callback of Unity's UnitySendMessage()
	 */
	public static void exitUnity(final Context context, final String gameObject, final String callback) {
		final ITalraTorExitCallbackListener listener = new ITalraTorExitCallbackListener() {
			
			@Override
			public void onConfirmExit() {
				Activity act = (Activity)context;
				if(act!=null){
					act.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// Unity receives "1" for a confirmed exit.
							UnityPlayer.UnitySendMessage(gameObject, callback, "1");
						}
						
					});
				}
				else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "1");
				}
			}
			
			@Override
			public void onCancelExit() {
				Activity act = (Activity)context;
				if(act!=null){
					act.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// Unity receives "0" for a cancelled exit.
							UnityPlayer.UnitySendMessage(gameObject, callback, "0");
						}
						
					});
				}
				else{
					UnityPlayer.UnitySendMessage(gameObject, callback, "0");
				}
			}
		};

		TalraTorExitCallback exitCallback = new TalraTorExitCallback(listener);
		// Goes through exit so the channel deinit step applies to Unity callers too.
		exit(context, exitCallback);
	}
	
	// Forwards the pause game event (code 1) to biller and channel
	public static void onGameEventPauseGame(){
		// Guarded on both objects, unlike the lifecycle hooks, so calling it before setup does
		// nothing.
		if(biller != null && channel != null){
			biller.onGameEvent(1);
			channel.onGameEvent(1);
		}
	}
	
	public static boolean isCMCCTestingPassed(){
		if (Settings.Instance ==null) return false;
		return Settings.Instance.isCMCCTestingPassed();
	}
	
	public static String getOperatorID(){
		if (Settings.Instance ==null) return "";
		// Returns the operator's toString; an empty string when Settings.Instance is null.
		return Settings.Instance.getOperator().toString();
	}
	
	public static boolean isShowLogoutButton(){
		if (channel ==null) return false;
		return channel.isShowLogoutButton();
	}
	
	public static void doLogout(){
		if (channel ==null) return; 
		channel.doLogout();
	}
	
	public static void doLogout(Context context){
		if (channel ==null) return; 
		// context must be an Activity, or the cast throws ClassCastException.
		channel.doLogout((Activity)context);
	}
	
	public static void SharePictureAndText(Context ctx, String desc, String imageAbsolutePath){
		if (channel ==null)return;
		// Falls back to the shared utils implementation when the channel has no share API.
		if(channel.hasShareAPI()){
			channel.SharePictureAndText(ctx, desc, imageAbsolutePath);
		}else{
			utils.SharePictureAndText(ctx, desc, imageAbsolutePath);
		}
	}
	
	public static String getCurrentUserInfo(){
		if (channel == null) return "";
		return channel.getCurrentUserInfo();
	}
	
}
