/*
 * Checks login, logout, lifecycle forwarding, the WeChat entry activity and SIM-driven tag updates
 * against the log lines of the activity, the in-app layer and the SDK stubs. It depends on the
 * YSDK stub's one-shot failNextLogin flag, which must be set before startGame because the login
 * runs during startup.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.doodlegod_mysdk_blitz.NonCMCC.wxapi.WXEntryActivity;
import com.talrator.billing.MyBilling;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class ChannelTest extends GameTest {
    /**
     * Reads the identifier out of the current user info JSON.
     */
    private static String userId() throws Exception {
        return new JSONObject(MyBilling.getCurrentUserInfo()).getString("user_unique_identifier");
    }

    @Test
    public void failedLoginLogsInAgain() throws Exception {
        // The flag is consumed by the next login only. The test therefore expects one failed login
        // followed by another login that yields a non-empty id.
        YSDKApi.failNextLogin();
        startGame();

        assertTrue(logged("MySDK::InAppImpl", "1 Login failed. Current user info is: {\"user_unique_identifier\":\"\"}"));
        assertFalse(userId().isEmpty());
        assertTrue(logged("GameActivity", "changeUser: " + userId()));
    }

    @Test
    public void logoutButtonEventLogsOutOnlyWhileResumed() throws Exception {
        startGame();
        // While the activity is paused, the logout event must leave the user logged in. After
        // resume, the same event clears the id and logs the empty user info.
        controller.pause();
        CppEventManager.sendEvent("talrator_logout_button", null);
        assertFalse(userId().isEmpty());

        controller.resume();
        CppEventManager.sendEvent("talrator_logout_button", null);
        assertEquals("", userId());
        assertTrue(logged("MySDK::InAppImpl", "1 Logging out user info is: {\"user_unique_identifier\":\"\"}"));
    }

    @Test
    public void lifecycleReachesYSDK() {
        startGame();
        Intent request = new Intent(Intent.ACTION_PICK);
        // Starts a request and feeds back RESULT_OK, which is -1, so YSDK must log
        // onActivityResult 7 -1.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        // One pass through newIntent, pause, stop, restart, start and resume, where each step is
        // expected to log its YSDK call.
        controller.newIntent(new Intent("wake")).pause().stop().restart().start().resume();

        for (String call : Arrays.asList("onActivityResult 7 -1", "handleIntent Intent { act=wake", "onPause",
                "onStop", "onRestart", "onResume")) {
            assertTrue(call, logged("YSDK stand-in", call));
        }
        // Destroying the activity is expected to reach both YSDK onDestroy and CMCC exitApp.
        controller.pause().stop().destroy();
        assertTrue(logged("YSDK stand-in", "onDestroy"));
        assertTrue(logged("CMCC stand-in", "exitApp"));
    }

    @Test
    public void weChatEntryHandsItsIntentToYSDK() {
        Intent wechat = new Intent("wechat.callback");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();

        assertTrue(logged("YSDK stand-in", "handleIntent Intent { act=wechat.callback"));
        // The entry activity is expected to hand over its intent and finish itself at once.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void tagTimerReportsTheSimsButtonsUntilPaused() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator is set before the start, so the first tag update already sees it. waitFor
        // polls because the tags arrive later rather than during startGame.
        shadowOf(telephony).setSimOperator("46000");
        startGame();

        waitFor(() -> logged("GameActivity", "removeTag: {talrator_logout=talrator_logout}"));
        assertTrue(logged("GameActivity", "setTag: {talrator_more_games=talrator_more_games}"));
        assertTrue(logged("GameActivity", "removeTag: {talrator_disclaimer=talrator_disclaimer}"));

        controller.pause().stop().destroy();
        // After destroy, the SIM changes to 46003, which makes the disclaimer visible per
        // CommonTest. No setTag for it within six seconds shows that the timer stopped with the
        // activity.
        shadowOf(telephony).setSimOperator("46003");
        Thread.sleep(6000);
        assertFalse(logged("GameActivity", "setTag: {talrator_disclaimer=talrator_disclaimer}"));
    }
}
