/*
 * Stand-in for Google Play Billing: gets the answer to BillingClient.consumeAsync with the
 * consumed purchase token.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
