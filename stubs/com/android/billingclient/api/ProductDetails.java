/*
 * Stand-in for Google Play Billing: one product as BillingClient.queryProductDetailsAsync answers
 * it. A subscription ("subs") has a single offer whose token is made from the product id; any
 * other product has no subscription offers (null), as in Play Billing.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            subscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId));
        } else {
            subscriptionOfferDetails = null;
        }
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
