package com.brinotec.sdk.lib.pay;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The tests' hand on the billing service: what a test sets is answered through the listeners
 * GoogleSkuHelper registers, as Play Billing would answer; consumes and acknowledges are counted;
 * everything else goes to the billing stand-in. Named in robolectric.properties, so every test
 * shares one sandbox (a second sandbox would load a second server stand-in on the same port).
 */
@Implements(BillingClient.class)
public class PlayBillingShadow {
    /** The connection's answer. */
    static BillingResult setup;
    /** The product query answers OK with no products, as for an id Play does not know. */
    static boolean noProducts;
    /** The purchase flow ends with this paid purchase. */
    static Purchase paid;
    /** What the purchase query finds. */
    static List<Purchase> owned;
    static int consumed, acknowledged;
    /** The acknowledge's answer. */
    static BillingResult acknowledge;

    @RealObject
    private BillingClient real;

    /** Back to the stand-in's answers. */
    static void reset() {
        setup = null;
        noProducts = false;
        paid = null;
        owned = null;
        acknowledge = null;
        consumed = acknowledged = 0;
    }

    @Implementation
    protected void startConnection(BillingClientStateListener listener) {
        if (setup != null) listener.onBillingSetupFinished(setup);
        else reflector(Stand.class, real).startConnection(listener);
    }

    @Implementation
    protected void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (noProducts) listener.onProductDetailsResponse(ok(), new ArrayList<>());
        else reflector(Stand.class, real).queryProductDetailsAsync(params, listener);
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paid == null) return reflector(Stand.class, real).launchBillingFlow(activity, params);
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(real, "listener");
        List<Purchase> purchases = Collections.singletonList(paid);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(ok(), purchases));
        return ok();
    }

    @Implementation
    protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (owned != null) listener.onQueryPurchasesResponse(ok(), owned);
        else reflector(Stand.class, real).queryPurchasesAsync(params, listener);
    }

    @Implementation
    protected void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        consumed++;
        reflector(Stand.class, real).consumeAsync(params, listener);
    }

    @Implementation
    protected void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged++;
        if (acknowledge != null) listener.onAcknowledgePurchaseResponse(acknowledge);
        else reflector(Stand.class, real).acknowledgePurchase(params, listener);
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** The stand-in's own answers. */
    @ForType(BillingClient.class)
    interface Stand {
        @Direct void startConnection(BillingClientStateListener listener);
        @Direct void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);
        @Direct BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
        @Direct void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);
        @Direct void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);
        @Direct void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);
    }
}
