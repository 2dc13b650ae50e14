/*
 * Shows the exit confirmation dialog, with its title, message and button labels read from
 * Settings' localised texts under fixed keys. Back and outside touches cannot dismiss it, so it
 * closes only through OK, which calls onConfirmExit, or Cancel, which calls onCancelExit.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrator.common.Settings;

import java.util.HashMap;

public class StaticHelper {
    /**
     * Asks whether to leave the game: OK confirms, Cancel cancels.
     */
    public static void showMySDKExitConfirmDialog(Activity activity, final ITalraTorExitCallbackListener listener) {
        // Settings.Instance must be set before this runs; a key missing from the texts gives null
        // from the map.
        HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
        new AlertDialog.Builder(activity)
                .setTitle(texts.get("exit_dialog_title"))
                .setMessage(texts.get("exit_dialog_text"))
                .setCancelable(false)
                .setPositiveButton(texts.get("dialog_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmExit();
                    }
                })
                .setNegativeButton(texts.get("dialog_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelExit();
                    }
                })
                .show();
    }
}
