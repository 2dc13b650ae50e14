/*
 * Starts the app that Robolectric builds, and checks that the Application is a Game and that
 * Game.sharedGame returns it. It then runs startGame and checks three things about the guest
 * login's user id: that it is non-empty, that GameActivity logged it through the changeUser
 * callback, and that it became the AppInit's document path prefix. The log is printed to standard
 * output during the test.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbelio.appinitimpl.AppInitFactory;
import com.talrator.billing.MyBilling;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: the app from its manifest, then the launcher activity through the guest
 * login, with the log printed.
 */
public class AppStartTest extends GameTest {
    @After
    public void stopPrinting() {
        // @After runs even when the test fails, so resetting the stream here stops later tests
        // from printing the log.
        ShadowLog.stream = null;
    }

    @Test
    public void appStartsAndGuestLoginReachesTheGame() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("Application created: " + RuntimeEnvironment.getApplication()
                + ", AppInit: " + new AppInitFactory().getImpl());
        assertTrue(RuntimeEnvironment.getApplication() instanceof Game);
        assertEquals(Game.sharedGame(), RuntimeEnvironment.getApplication());

        startGame();

        String openId = new JSONObject(MyBilling.getCurrentUserInfo()).getString("user_unique_identifier");
        assertFalse(openId.isEmpty());
        assertTrue(logged("GameActivity", "changeUser: " + openId));
        assertEquals(openId, new AppInitFactory().getImpl().getDocumentPathPrefix());
    }
}
