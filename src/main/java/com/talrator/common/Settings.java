package com.talrator.common;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.talrator.billing.AbstractBiller;
import com.talrator.billing.BillingPoint;
import com.talrator.channels.AbstractChannel;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * MySDK's configuration, read from the settings file in the app's assets, and the server time.
 */
public class Settings {
    public static Settings Instance;

    private static final String SETTINGS_FILE = "mysdk_settings.json";

    private final Context mContext;
    private final SettingsFile mFile;
    private AbstractChannel mChannelSdk;
    private AbstractBiller mBiller;
    /** The server's time when it answered, and the device's elapsed time then; -1 before that. */
    private volatile long mServerTime = -1;
    private volatile long mServerTimeReceivedAt;

    public Settings(Activity activity) {
        mContext = activity.getApplicationContext();
        try (InputStreamReader reader = new InputStreamReader(activity.getAssets().open(SETTINGS_FILE), "UTF-8")) {
            mFile = new Gson().fromJson(reader, SettingsFile.class);
        } catch (IOException ex) {
            throw new IllegalStateException("Unable to read " + SETTINGS_FILE, ex);
        }
        Instance = this;
        requestServerTime();
    }

    private void requestServerTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = EntityUtils.toString(HttpCaller.makeRequest(mFile.server_url + "/time", "{}").getEntity(), "UTF-8");
                    mServerTimeReceivedAt = SystemClock.elapsedRealtime();
                    mServerTime = new JSONObject(reply).getLong("time");
                    Log.i("MySDK Settings", "Server time: " + mServerTime);
                } catch (Exception ex) {
                    ExceptionHandler.HandleException(Settings.class.getName(), "requestServerTime", ex, false);
                }
            }
        }).start();
    }

    /**
     * @return The server's time plus what has elapsed since it answered; the device's clock before
     * an answer.
     */
    public long getCurrentServerTimeInMilliseconds() {
        long serverTime = mServerTime;
        if (serverTime < 0) return System.currentTimeMillis();
        return serverTime + SystemClock.elapsedRealtime() - mServerTimeReceivedAt;
    }

    public AbstractChannel getChannelSdk() {
        return mChannelSdk;
    }

    public void setChannelSdk(AbstractChannel channelSdk) {
        mChannelSdk = channelSdk;
    }

    public void setBiller(AbstractBiller biller) {
        mBiller = biller;
    }

    public String getCPCustomValue() {
        return mFile.cp_custom_value;
    }

    public boolean isCMCCTestingPassed() {
        return mFile.cmcc_testing_passed;
    }

    public boolean showExitScreen() {
        return mFile.show_exit_screen;
    }

    /**
     * Read from the SIM each time, so it follows a changed SIM.
     */
    public Consts.Operator getOperator() {
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return Consts.Operator.fromSimOperator(telephony.getSimOperator());
    }

    public HashMap<String, BillingPoint> getBillingPoints() {
        return mFile.billing_points;
    }

    /**
     * @return The IAP gift of the billing index, or null when it has none.
     */
    public IAPGift getIAPGift(String billingIndex) {
        return mFile.iap_gifts.get(billingIndex);
    }

    public HashMap<String, String> getLocalisedTexts() {
        return mFile.texts;
    }

    public String getPromoCodeURL() {
        return mFile.promo_code_url;
    }

    /**
     * The request for the promo-code server: a check, or with activate an activation of the code.
     */
    public String getPromoCodeJSON(String promoCode, boolean activate) {
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("promo_code", promoCode);
        request.put("activate", activate);
        return new Gson().toJson(request);
    }

    public static class IAPGift {
        private int amount;
        private String text;
        /** In seconds since 1970. */
        private long end_time;

        public int getAmount() {
            return amount;
        }

        public String getText() {
            return text;
        }

        public long getEndTime() {
            return end_time;
        }
    }

    /** The settings file, as Gson reads it. */
    private static class SettingsFile {
        String server_url;
        String promo_code_url;
        String cp_custom_value;
        boolean show_exit_screen;
        boolean cmcc_testing_passed;
        HashMap<String, BillingPoint> billing_points;
        HashMap<String, IAPGift> iap_gifts;
        HashMap<String, String> texts;
    }
}
