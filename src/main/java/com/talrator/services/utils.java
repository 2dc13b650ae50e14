package com.talrator.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrator.common.Consts;
import com.talrator.common.Settings;

import java.io.File;

public class utils {
    /**
     * More Games is China Mobile's page, so the button shows on a China Mobile SIM.
     */
    public static boolean IsMoreGamesButtonVisible() {
        return Settings.Instance != null && Settings.Instance.getOperator() == Consts.Operator.CHINA_MOBILE;
    }

    /**
     * China Telecom asks for its disclaimer, so it shows on a China Telecom SIM.
     */
    public static boolean IsTelecomDisclaimerVisible() {
        return Settings.Instance != null && Settings.Instance.getOperator() == Consts.Operator.CHINA_TELECOM;
    }

    /**
     * Opens Android's share chooser with the text and the image.
     */
    public static void SharePictureAndText(Context ctx, String text, String imageAbsolutePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageAbsolutePath)));
        ctx.startActivity(Intent.createChooser(share, null));
    }
}
