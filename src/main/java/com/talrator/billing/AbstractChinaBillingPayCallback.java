package com.talrator.billing;

/**
 * Turns a billing SDK's answer into a BillingResult for the listener.
 */
public abstract class AbstractChinaBillingPayCallback {
    private final IChinaBillingListener listener;

    public AbstractChinaBillingPayCallback(IChinaBillingListener listener) {
        this.listener = listener;
    }

    /**
     * @return The billing SDK's own callback for a purchase of the billing index.
     */
    public abstract Object getCallBack(String billingIndex);

    public void launchResultReceived(BillingResult result) {
        listener.onChinaBillingResult(result);
    }
}
