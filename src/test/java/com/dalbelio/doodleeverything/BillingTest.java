/*
 * Drives the purchase, price list, exit dialog, gift bonus and Unity bridge paths of the launched
 * game through Robolectric, and checks the maps and log lines they answer with. Each test starts
 * the game through GameTest.startGame, then calls the in-app interface or MyBilling. Answers land
 * in the shared field answer through the callback and are read after the main looper is idled. Two
 * nested shadows swap the payment SDKs for ones that answer paid. Each of them applies only to the
 * test whose Config names it, so every other purchase here comes back unpaid.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalbelio.inappsystem.InAppCallback;
import com.talrator.billing.Biller;
import com.talrator.billing.ChinaBillingPayCallback;
import com.talrator.billing.MyBilling;
import com.talrator.common.Settings;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import cn.cmgame.billing.api.GameInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

public class BillingTest extends GameTest {
    /**
     * Holds the last map handed to callback. buy resets it to null, so a purchase that never
     * answers reads as null rather than as the previous answer.
     */
    private HashMap<String, Object> answer;

    /**
     * Only the map overload stores anything and string answers are dropped, so the tests here can
     * read map results only.
     */
    private final InAppCallback callback = new InAppCallback() {
        @Override
        public void callback(HashMap<String, Object> arguments) {
            answer = arguments;
        }

        @Override
        public void callback(String value) {
        }
    };

    /**
     * Buys with opaque 42, then idles the main looper so that answers posted there arrive before
     * the method returns. It gives null if nothing answered.
     */
    private HashMap<String, Object> buy(String inAppId) {
        answer = null;
        inApp.buyInApp(inAppId, 42L, callback);
        idle();
        return answer;
    }

    /**
     * Clicks a button of the most recently shown AlertDialog, so a dialog must already be showing.
     * It then idles so that work posted by the click runs before the test checks.
     */
    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void priceListHoldsTheKnownPoints() {
        startGame();
        // Three ids are asked for, but the expected JSON holds only 001 and 002, so an unknown id
        // such as 999 is left out rather than reported. The answer is read without idling, which
        // means it must arrive synchronously.
        inApp.retrievePriceList(Arrays.asList("001", "999", "002"), 7L, callback);

        assertEquals("{\"001\":\"6.00元\",\"002\":\"12.00元\"}", answer.get("prices"));
        assertEquals(7L, answer.get("opaque"));
    }

    @Test
    public void buyingReachesTheCallback() {
        startGame();
        // Without the paid shadows, both SDK stubs answer unpaid, which surfaces as
        // inapp_user_cancelled with the opaque 42 passed back unchanged. The paid tests below
        // shadow CMCC for 001 and Midas for 002, so this covers both routes.
        HashMap<String, Object> unpaid = buy("001");
        assertEquals(false, unpaid.get("success"));
        assertEquals("inapp_user_cancelled", unpaid.get("errorMsg"));
        assertEquals(42L, unpaid.get("opaque"));
        assertEquals("inapp_user_cancelled", buy("002").get("errorMsg"));

        // A point with no definition answers with an error text that names it.
        assertEquals("Billing Point '999' is null. Please check Billing Point definitions.", buy("999").get("errorMsg"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next purchase answer with the network error text
        // instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("网路有问题", buy("001").get("errorMsg"));
    }

    /** CMCC answering paid, for the test that applies it. */
    @Implements(GameInterface.class)
    public static class PaidGameInterface {
        @Implementation
        protected static void doBilling(Context context, boolean useSMS, boolean isRepeated, String billingIndex,
                                        String cpParam, GameInterface.IPayCallback callback) {
            // Answers at once with result 1, which the mapping test at the end turns into result
            // code 1.
            callback.onResult(1, billingIndex, "paid");
        }
    }

    /** Midas answering paid (ret 0, payState 0), for the test that applies it. */
    @Implements(YSDKApi.class)
    public static class PaidYSDKApi {
        @Implementation
        protected static void buyGoods(String zoneId, PayItem item, String appKey, byte[] resData,
                                       String midasExt, String ysdkExt, PayListener listener) {
            // A fresh PayRet has ret 0, payState 0 and flag 0, which the mapping test's first row
            // turns into result code 1.
            listener.OnPayNotify(new PayRet());
        }
    }

    @Test
    @Config(shadows = PaidGameInterface.class)
    public void paidCMCCPurchaseSucceedsWithItsReceipt() {
        startGame();
        HashMap<String, Object> cmcc = buy("001");
        assertEquals(true, cmcc.get("success"));
        // The receipt is expected to end with an underscore followed by the billing index.
        assertTrue(((String) cmcc.get("receiptString")).endsWith("_001"));
    }

    @Test
    @Config(shadows = PaidYSDKApi.class)
    public void paidMidasPurchaseSucceeds() {
        startGame();
        assertEquals(true, buy("002").get("success"));
    }

    @Test
    public void purchasesAndConsumingAnswerAsWritten() {
        startGame();
        // From a fresh start, no purchases are expected. Consuming then answers success with its
        // opaque, and both answers must be synchronous because nothing idles the looper.
        inApp.retrievePurchases(3L, callback);
        assertEquals("[]", answer.get("items"));
        inApp.consumeInApp("001", 4L, callback);
        assertEquals(true, answer.get("success"));
        assertEquals(4L, answer.get("opaque"));
    }

    @Test
    public void backShowsTheExitDialogAndConfirmFinishes() {
        startGame();
        activity.onBackPressed();
        // The first back press is cancelled and must leave the activity running. The second press
        // checks the message and confirms, which finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitScreenOfCMCCWhenTheSettingsSaySo() throws Exception {
        startGame();
        // Settings keeps its parsed file in the private field mFile. Reflection sets that file's
        // show_exit_screen flag, and the expected message then matches the exit dialog of the CMCC
        // GameInterface.
        Field file = Settings.class.getDeclaredField("mFile");
        file.setAccessible(true);
        Object settings = file.get(Settings.Instance);
        Field showExitScreen = settings.getClass().getDeclaredField("show_exit_screen");
        showExitScreen.setAccessible(true);
        showExitScreen.set(settings, true);

        // A one-element array lets the lambda record that the confirm callback ran.
        final boolean[] confirmed = {false};
        inApp.showExternalExitDialog(() -> confirmed[0] = true, null);
        assertEquals("退出游戏？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        // After the exit is confirmed, the user info is expected to carry an empty identifier.
        assertEquals("", new JSONObject(MyBilling.getCurrentUserInfo()).getString("user_unique_identifier"));
    }

    @Test
    public void bonusWhileAGiftRuns() throws Exception {
        startGame();
        JSONObject bonus = new JSONObject(inApp.getBonusForInApp("002"));
        assertEquals(30, bonus.getInt("mana"));
        // The finish time is compared with a tolerance of 60.
        assertEquals(4102444800L, bonus.getLong("finish"), 60);
        // 001 has a gift amount of 10 but no remaining time, per myBillingQueries, so it gets null
        // the same as 003.
        assertNull(inApp.getBonusForInApp("001"));
        assertNull(inApp.getBonusForInApp("003"));
    }

    @Test
    public void unityGetsBillingAndExitResults() {
        startGame();
        MyBilling.doBillingUnity(activity, "999", "Shop", "OnBilling");
        // An undefined point reaches Unity as Shop.OnBilling with a JSON object whose resultCode
        // is 2, found in the log of the Unity bridge.
        assertTrue(logged("Unity stand-in", "Shop.OnBilling({\"resultCode\":2,\"billingIndex\":\"999\""));

        MyBilling.exitUnity(activity, "Menu", "OnExit");
        // Cancelling answers 0 and confirming answers 1. Each answer needs its own exitUnity call,
        // because each call shows a new dialog.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(logged("Unity stand-in", "Menu.OnExit(0)"));
        MyBilling.exitUnity(activity, "Menu", "OnExit");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("Unity stand-in", "Menu.OnExit(1)"));
    }

    @Test
    public void myBillingQueries() {
        startGame();
        MyBilling.viewMoreGames(activity);
        assertTrue(logged("CMCC stand-in", "viewMoreGames"));
        assertFalse(MyBilling.isShowLogoutButton());
        assertTrue(MyBilling.isBillingIndexEnabled("001"));
        assertFalse(MyBilling.isBillingIndexEnabled("003"));
        assertFalse(MyBilling.isBillingIndexEnabled("999"));
        // 002 costs 150 with a discount of 20, and 003 has an amount of 0 even though a price is
        // listed for it elsewhere.
        assertEquals(150, MyBilling.getAmountForBillingIndex("002"));
        assertEquals(0, MyBilling.getAmountForBillingIndex("003"));
        assertEquals("20", MyBilling.getNormalDiscountForBillingIndex("002"));
        assertEquals(2, MyBilling.isMusicEnabled());
        assertEquals("限时赠送30法力！", MyBilling.getIAPGiftText("002"));
        assertEquals(0, MyBilling.getIAPGiftRemainingTimeForBillingIndex("001"));
        assertEquals(10, MyBilling.getIAPGiftAmountForBillingIndex("001"));

        assertFalse(MyBilling.isIAPGiftDialogShownForBillingIndex("002"));
        MyBilling.setIAPGiftDialogShownForBillingIndex("002", true);
        // A new Biller started on the same application reads the flag back, so the shown state is
        // expected to outlive the MyBilling instance that set it.
        Biller nextStart = new Biller();
        nextStart.applicationHeater(activity.getApplication());
        assertTrue(nextStart.isIAPGiftDialogShownForBillingIndex("002"));
    }

    @Test
    public void payResultsMapToBillingResultCodes() {
        // Each row holds ret, payState, flag and the expected result code.
        final int[] code = new int[1];
        ChinaBillingPayCallback pay = new ChinaBillingPayCallback(result -> code[0] = result.getResultCode());
        // For example, {0,1,0,3} is ret 0 with payState 1 and gives 3. {1,0,3100,2} is a failure
        // with flag 3100 and gives 2. A flag not otherwise listed, such as 9, gives 0.
        int[][] cases = {{0, 0, 0, 1}, {0, -1, 0, 0}, {0, 1, 0, 3}, {0, 2, 0, 2},
                {1, 0, -1, 2}, {1, 0, 4001, 3}, {1, 0, 4002, 2}, {1, 0, 3100, 2}, {1, 0, 9, 0}};
        for (int[] c : cases) {
            PayRet ret = new PayRet();
            ret.ret = c[0];
            ret.payState = c[1];
            ret.flag = c[2];
            // Resetting code to -9 makes a callback that never fires fail the assertion.
            code[0] = -9;
            pay.getYSDKCallBack("002").OnPayNotify(ret);
            assertEquals(Arrays.toString(c), c[3], code[0]);
        }
        // On the CMCC side, onResult 1 maps to result code 1.
        pay.getCallBack("001").onResult(1, "cmcc-001", "paid");
        assertEquals(1, code[0]);
    }
}
