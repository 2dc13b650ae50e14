/*
 * Checks promo code outcomes against the running server: the default dialog, each error tag a
 * check can give, and the Unity bridge. Results come back later through a callback. Each check
 * therefore clears the result field and polls with waitFor until the callback fills it.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talrator.common.PromoCodeSystem;
import com.talrator.server.MySDKServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PromoCodeTest extends GameTest {
    private PromoCodeSystem.PromoCodeResult result;

    private PromoCodeSystem.PromoCodeResult check(PromoCodeSystem system, String code) throws Exception {
        // Clearing result first makes waitFor wait for this answer rather than an earlier one.
        result = null;
        system.checkPromoCode(code, r -> result = r);
        waitFor(() -> result != null);
        return result;
    }

    private static void typeInDialog(String code) {
        // Idles so the dialog is showing, types into the EditText it shows as its view, then
        // presses the positive button.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void defaultDialogChecksTheTypedCode() throws Exception {
        startGame();
        new PromoCodeSystem(activity).showDefaultDialog(r -> result = r);
        typeInDialog("WELCOME");
        waitFor(() -> result != null);

        assertEquals("", result.getError_message());
        assertEquals("{\"type\":\"mana\", \"value\":\"50\"}", result.getRewardUnityString());
        // A successful code is also expected to open a new dialog whose title reports the success.
        assertEquals("兑换成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void checksTellEachOutcome() throws Exception {
        startGame();
        PromoCodeSystem system = new PromoCodeSystem(activity);
        assertEquals(PromoCodeSystem.ERROR_TAG_EMPTY_CODE, check(system, "").getError_message());
        assertEquals(PromoCodeSystem.ERROR_TAG_INVALID, check(system, "NOSUCH").getError_message());
        assertEquals(PromoCodeSystem.ERROR_TAG_PROMO_OVER, check(system, "SPRING2015").getError_message());
        // ONCE passes its first check and carries two rewards.
        assertEquals(2, check(system, "ONCE").getRewards().length);

        // Marking ONCE as used makes a fresh system report it as already used. Once the
        // usedpromocodes file is deleted, the check reports max uses reached instead.
        system.setPromoCodeUsed("ONCE");
        assertEquals(PromoCodeSystem.ERROR_TAG_ALREADY_USED, check(new PromoCodeSystem(activity), "ONCE").getError_message());
        activity.deleteFile("usedpromocodes");
        assertEquals(PromoCodeSystem.ERROR_TAG_MAX_USES_REACHED, check(new PromoCodeSystem(activity), "ONCE").getError_message());

        // With the server stopped, the check must fail with the check-fail tag. The finally block
        // restarts the server, because it was started once for the class in GameTest.
        MySDKServer.stop();
        try {
            assertEquals(PromoCodeSystem.ERROR_TAG_CHECK_FAIL, check(system, "WELCOME").getError_message());
        } finally {
            MySDKServer.main(new String[0]);
        }
    }

    @Test
    public void unityDialogSendsTheResult() throws Exception {
        startGame();
        PromoCodeSystem.showDefaultDialogUnity(activity, "Shop", "OnPromo");
        typeInDialog("NOSUCH");
        // The bridge is expected to pass the code, the error text and an empty rewards array to
        // Shop.OnPromo.
        waitFor(() -> logged("Unity stand-in", "Shop.OnPromo({\"promo_code\":\"NOSUCH\",\"error_message\":\"invalid\",\"rewards\":[]})"));
    }
}
