/*
 * Checks the settings-backed features, the operator and button visibility chosen from the SIM, and
 * the share intent. The server time test waits for the settings log of the server's answer, then
 * compares the local answers with it and with a clock that Robolectric advances. Clearing
 * Settings.Instance afterwards shows what the features return when no settings are loaded.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.talrator.billing.MyBilling;
import com.talrator.common.Features;
import com.talrator.common.Settings;
import com.talrator.services.utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class CommonTest extends GameTest {
    @Test
    public void featuresGiveTheCustomValueAndTheServersTime() throws Exception {
        startGame();
        assertEquals("doodlegod_blitz_cn", Features.getCustomSettings());

        waitFor(() -> logged("MySDK Settings", "Server time: "));
        // Takes the number that follows the prefix in the first log line under the tag.
        long answered = Long.parseLong(ShadowLog.getLogsForTag("MySDK Settings").get(0).msg.substring("Server time: ".length()));
        long now = Long.parseLong(Features.getServerTimeInMillisecondsAsString());
        assertEquals(answered, now, 1000);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Advancing the clock one hour must move the answer by 3600000 ms, within 1000. The
        // reported time is therefore expected to run on with the device clock rather than stay at
        // the server's answer.
        assertEquals(now + 3600000, Features.getServerTimeInMillisecondsAsLong(), 1000);

        // With no settings, the custom value reads as an empty string and the server time as -1.
        Settings.Instance = null;
        assertEquals("", Features.getCustomSettings());
        assertEquals("-1", Features.getServerTimeInMillisecondsAsString());
    }

    @Test
    public void operatorFollowsTheSim() {
        startGame();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Each row pairs a SIM operator code with its expected id. The code is passed as the
        // assertion message, so a failure names its row.
        String[][] sims = {{"46000", "CHINA_MOBILE"}, {"46007", "CHINA_MOBILE"}, {"46001", "CHINA_UNICOM"},
                {"46011", "CHINA_TELECOM"}, {"31026", "UNKNOWN"}};
        for (String[] sim : sims) {
            shadowOf(telephony).setSimOperator(sim[0]);
            assertEquals(sim[0], sim[1], MyBilling.getOperatorID());
        }
        // The loop leaves 31026 set, with which the disclaimer is hidden, while 46003 shows it.
        assertFalse(utils.IsTelecomDisclaimerVisible());
        shadowOf(telephony).setSimOperator("46003");
        assertTrue(utils.IsTelecomDisclaimerVisible());
        assertFalse(utils.IsMoreGamesButtonVisible());
        assertTrue(MyBilling.isCMCCTestingPassed());
    }

    @Test
    public void sharingStartsTheShareChooser() {
        startGame();
        MyBilling.SharePictureAndText(activity, "我的炼金术", "/sdcard/shot.png");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("我的炼金术", share.getStringExtra(Intent.EXTRA_TEXT));
        // The local path is expected to arrive as a file URI in the stream extra of the inner send
        // intent.
        assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
