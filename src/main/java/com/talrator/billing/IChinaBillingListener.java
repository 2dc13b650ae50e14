/*
 * Receives each purchase outcome passed on by
 * AbstractChinaBillingPayCallback.launchResultReceived.
 */
package com.talrator.billing;

public interface IChinaBillingListener {
    void onChinaBillingResult(BillingResult result);
}
