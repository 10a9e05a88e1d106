/*
 * Stand-in for Google Play Billing: a purchase, read from its JSON and kept with its signature.
 * The JSON fields read: orderId, packageName, productIds (array), purchaseToken, purchaseState
 * (taken as a PurchaseState number: 0 unspecified, 1 purchased, 2 pending), acknowledged,
 * obfuscatedAccountId and obfuscatedProfileId. The billing stand-in never makes one; a caller
 * builds it to hand over a paid purchase.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    /**
     * Purchase states, numbered as in Play Billing.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /**
     * Null when the JSON has no (or an empty) orderId.
     */
    public String getOrderId() {
        return text("orderId");
    }

    public String getPackageName() {
        return text("packageName");
    }

    /**
     * Empty when the JSON has no productIds.
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        }
        return products;
    }

    public String getPurchaseToken() {
        return text("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 0);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Null when the JSON has neither obfuscated id, as in Play Billing.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = text("obfuscatedAccountId");
        String profileId = text("obfuscatedProfileId");
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    private String text(String name) {
        String value = json.optString(name);
        return value.isEmpty() ? null : value;
    }
}
