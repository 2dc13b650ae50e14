/*
 * Routes a purchase for a billing point either to the China Mobile game SDK or to YSDK payment.
 * initializeApp starts the China Mobile SDK and reads the app_key meta-data into a static field.
 * doBilling looks the point up in the map given to setBillingPoints, checks connectivity, stores
 * the point and its parsed price in statics, then branches on the point's billing tag.
 * doYSDKBilling reads those statics, so it relies on an earlier doBilling; ChinaBillingPayCallback
 * also calls it when the China Mobile SDK reports certain results. The exit path depends on
 * channel settings held in Settings.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.talrator.common.Consts;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayItem;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Implementing the supplied APIs for the CMCC and YSDK billing SDKs
 */

public class BillingWrapperCMCCYSDK implements IBillingWrapper {

	/**
	 * Keyed by billing index; setBillingPoints replaces the whole map, so lookups see whichever
	 * map was passed last.
	 */
	private HashMap<String, BillingPoint> billingPoints = new HashMap<String, BillingPoint>();
	/**
	 * Static so the static doYSDKBilling can pass it to buyGoods; it stays null if the meta-data
	 * lookup failed.
	 */
	private static String appKey;
	/**
	 * Overwritten by each doBilling call; doYSDKBilling prices the item from whatever the last
	 * call stored.
	 */
	private static double price;
	/**
	 * The point of the most recent doBilling; doYSDKBilling reads its ID and name.
	 */
	private static BillingPoint bp;

	@Override
	public void initializeApp(Activity activity) {
		Log.i("MySDK Billing Java", "Starting to initialize CMCC SDK.");

		try {
			GameInterface.initializeApp(activity);
			Log.i("MySDK Billing Java", "CMCC SDK initialized");
		}
		catch(Exception ex){
			Log.w("MySDK Billing Java", "CMCC SDK initialization failed.");
			// The failure is only logged and handled, so the app key is still read below and the
			// YSDK path can work even if China Mobile initialization fails.
			ExceptionHandler.HandleException(BillingWrapperCMCCYSDK.class.getName(), "initializeApp", ex, true);
		}
		appKey = getMidasAppKey(activity.getApplication());
	}

	@Override
	public void doBilling(Context context, String BillingIndex,  AbstractChinaBillingPayCallback payCallback) {
		// Defaults both useSMS and isRepeated to true.
		doBilling(context, true, true, BillingIndex, payCallback);
	}

	@Override
	public void doBilling(Context context, boolean useSMS, boolean isRepeated, String billingIndex,
			final AbstractChinaBillingPayCallback payCallback) {

		// An unknown index, a null map or an empty map all give null here and end with result code
		// 2, reported synchronously before any SDK call.
		bp = getBillingPoint(billingIndex);
		if (bp == null) {
			String strError = "Billing Point '"+ billingIndex+ "' is null. Please check Billing Point definitions.";
			Log.e("MySDK Billing Java", strError);
			BillingResult res = new BillingResult();
			res.setBillingIndex(billingIndex);
			res.setResultCode(2);
			res.setDesc(strError);
			payCallback.launchResultReceived(res);
			return;
		}
		// Checked before the price is parsed, so no SDK is reached while offline; this failure
		// also sets code "FAILED", unlike the missing-point case.
		if(!hasInternetConnection(context)){
			Log.e("MySDK Billing Java", "No internet connection!");
			Toast.makeText(context, "网路有问题", Toast.LENGTH_LONG).show();
			BillingResult res = new BillingResult();
			res.setBillingIndex(billingIndex);
			res.setResultCode(2);
			res.setDesc("网路有问题");
			res.setCode("FAILED");
			payCallback.launchResultReceived(res);
			return;
		}
		// Keeps only digits and dots: "¥6.00" becomes "6.00" and parses to 6.0. A price with no
		// digits leaves an empty string, and parseDouble then throws NumberFormatException, which
		// nothing here catches.
		price = Double.parseDouble(bp.getPrice().replaceAll("[^0-9.]", ""));
		if(bp.getBilling()!=null && bp.getBilling().equals("CMCC")){
		Log.i("MySDK Billing Java", "Going to do China Mobile Billing with '"
				+ billingIndex + "'");
		Log.i("MySDK Billing Java", bp.toString());
		// The SDK result arrives in ChinaBillingPayCallback's IPayCallback, which may restart the
		// purchase through doYSDKBilling.
		GameInterface.doBilling(context, useSMS, isRepeated,
				bp.getChinaMobileBillingId(), null,
				(GameInterface.IPayCallback) payCallback.getCallBack(billingIndex));
		}
		else{
			Log.i("MySDK Billing Java", "Going to do Midas Billing with '"
					+ billingIndex + "'");
			Log.i("MySDK Billing Java", bp.toString());
			doYSDKBilling(billingIndex,payCallback);
		}
	}
	/**
	 * Builds a single YSDK pay item from the static bp and price set by doBilling and calls
	 * buyGoods; the result reaches the listener from getYSDKCallBack.
	 */
	public static void doYSDKBilling(final String billingIndex,final  AbstractChinaBillingPayCallback payCallback){

		//调用应用宝支付
		String zoneId = "1";
		final PayItem myPayItem = new PayItem();
		// The China Mobile billing ID doubles as the YSDK item ID.
		myPayItem.id = bp.getChinaMobileBillingId();
		myPayItem.name = bp.getName();
		myPayItem.desc = "desc";
		// Ten times the parsed price, rounded: 6.0 gives 60 and 0.99 gives 9.9, which rounds to
		// 10.
		myPayItem.price = (int)Math.round(price*10); 
		myPayItem.num = 1;

		// A 128×128 bitmap of random pixels, PNG-encoded at quality 100, is passed as the resource
		// data.
		Bitmap bmp = getRandomBitmap(128,128);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] resData = baos.toByteArray();
		String midasExt = "midasExt";
		String ysdkExt = "ysdkExt";
			
		YSDKApi.buyGoods(zoneId, 
				myPayItem, 
				appKey, 
				resData, 
				midasExt, 
				ysdkExt, 
				((ChinaBillingPayCallback)payCallback).getYSDKCallBack(billingIndex));
		}
	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#isMusicEnabled()
	 */
	@Override
	public int isMusicEnabled() {
		// Always 2, whatever the SDK state.
		return 2;
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#deinitializeBilling()
	 */
	@Override
	public void deinitializeBilling() {
		GameInterface.exitApp();
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#exit(android.content.Context, com.talrator.billing.TalraTorExitCallback)
	 */
	@Override
	public void exit(final Context context, final TalraTorExitCallback callback) {
		// When the channel has its own exit dialog, this only finishes the Activity, and only if
		// the channel does not exit on deinit. Otherwise it shows either the China Mobile exit
		// screen or the library's own confirm dialog, depending on Settings.
		if(Settings.Instance.getChannelSdk().hasExitDialog()){
			if(!Settings.Instance.getChannelSdk().exitOnDeinit()) ((Activity)context).finish();
		}
		else
		{
			if(Settings.Instance.showExitScreen())
				GameInterface.exit(context, getChinaMobileCallback(callback));
			else{
				try {
					Activity activity = (Activity)context;
					// Throws ClassCastException when context is not an Activity; that is caught
					// and logged below, so no dialog appears and callback is never invoked.
					StaticHelper.showMySDKExitConfirmDialog(activity, callback.getTalraTorCallback());
				} catch (Exception ex) {
					Log.w("MySDK Billing Java", "Unable to launch confirm exit dialog. Please make sure parameter 'context' is current Activity.");
					ex.printStackTrace();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#viewMoreGames(android.content.Context)
	 */
	@Override
	public void viewMoreGames(Context context) {
		// Defaults to the China Mobile store.
		this.viewMoreGames(context, Consts.GameStore.CMCC);
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#viewMoreGames(android.content.Context, com.talrator.common.Consts.GameStore)
	 */
	@Override
	public void viewMoreGames(Context context, Consts.GameStore provider) {
		// Only CMCC opens a store; every other provider is logged and ignored.
		switch(provider) {
		case CMCC:
			GameInterface.viewMoreGames(context);
			break;
		default:
			Log.w("MySDK Billing Java", "Calling viewMoreGames with unsupported Game Store "+ provider.toString());
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#setBillingPoints(java.util.HashMap)
	 */
	@Override
	public void setBillingPoints(
			HashMap<String, BillingPoint> billingPoints) {
		this.billingPoints = billingPoints;
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#onPause(android.content.Context)
	 */
	@Override
	public void onPause(Context ctx) {
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#onResume(android.content.Context)
	 */
	@Override
	public void onResume(Context ctx) {
	}

	/* (non-Javadoc)
	 * @see com.talrator.billing.IBillingWrapper#getBillingPoint(java.lang.String)
	 */
	@Override
	public BillingPoint getBillingPoint(String BillingIndex) {
		if (billingPoints == null || billingPoints.size() < 1)
			return null;

		return billingPoints.get(BillingIndex);
	}

	private GameInterface.GameExitCallback getChinaMobileCallback(
			final TalraTorExitCallback callback) {
		return new GameInterface.GameExitCallback() {

			@Override
			public void onConfirmExit() {
				if(!Settings.Instance.getChannelSdk().hasExitDialog()){
					// The channel is deinitialized here only when it has no exit dialog and does
					// not exit on deinit; the caller's callback runs in every case.
					if(!Settings.Instance.getChannelSdk().exitOnDeinit()) Settings.Instance.getChannelSdk().deinitializeChannel();
				}

				callback.launchOnConfirmExit();
			}

			@Override
			public void onCancelExit() {
				callback.launchOnCancelExit();
			}
		};
	}

	private String getMidasAppKey(Application app){

		String appKey = null;
		try {
			ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			// A missing key or missing meta-data makes this toString throw NullPointerException,
			// which the catch below logs, and the method then returns null.
			appKey = ai.metaData.get("app_key").toString();

			if(appKey == null){
				throw new NullPointerException("Failed to load meta-data, returned null (incorrect format?)");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MySDK Billing Java", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("MySDK Billing Java", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return appKey;
	}
	private boolean hasInternetConnection(Context context) {
		boolean isNetworkAvailable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// True only when an active network exists and reports connected; any exception, such
			// as a null ConnectivityManager, yields false.
			if (networkInfo != null && networkInfo.isConnected()) {
				isNetworkAvailable = networkInfo.isConnected();
			} else {

				Log.i("MYSDK", "Network is not available.");
			}
			return isNetworkAvailable;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each pixel gets independent random alpha, red, green and blue values from 0 to 255.
	 */
	private static Bitmap getRandomBitmap(int width, int height) {

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				int a = (int) (Math.random() * 256.0);
				int r = (int) (Math.random() * 256.0);
				int g = (int) (Math.random() * 256.0);
				int b = (int) (Math.random() * 256.0);

				bitmap.setPixel(x, y, Color.argb(a, r, g, b));
			}
		}

		return bitmap;

	}
}
