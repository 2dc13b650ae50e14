/*
 * Wraps an ITalraTorExitCallbackListener so that a billing SDK's exit flow can report the answer;
 * each launch method calls the matching listener method directly.
 */
package com.talrator.billing;

/**
 * Hands the outcome of an exit dialog to its listener.
 */
public class TalraTorExitCallback {
    private final ITalraTorExitCallbackListener listener;

    public TalraTorExitCallback(ITalraTorExitCallbackListener listener) {
        this.listener = listener;
    }

    public ITalraTorExitCallbackListener getTalraTorCallback() {
        return listener;
    }

    public void launchOnConfirmExit() {
        listener.onConfirmExit();
    }

    public void launchOnCancelExit() {
        listener.onCancelExit();
    }
}
