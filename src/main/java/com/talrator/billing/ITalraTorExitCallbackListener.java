/*
 * Receives an exit dialog's answer: either leave the game or stay.
 */
package com.talrator.billing;

public interface ITalraTorExitCallbackListener {
    void onConfirmExit();

    void onCancelExit();
}
