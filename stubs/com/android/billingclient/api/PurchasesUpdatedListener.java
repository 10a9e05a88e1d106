/*
 * Stand-in for Google Play Billing: gets the outcome of each purchase flow; purchases is null
 * when the flow ended without any.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
