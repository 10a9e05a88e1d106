/*
 * Drives YYSDKManager.pay and startQuery through GoogleSkuHelper as a logged-in visitor.
 * PlayBillingShadow's static fields answer Play Billing: each test sets what the connection,
 * product query, purchase flow, purchase query or acknowledge returns. The test then reads the
 * HostCallback's pay, payResult and error fields. In these tests a failure reports code 800, with
 * either the billing response code plus 100 or a code in the 1200000 range. After each test the
 * shadow is reset, so its settings do not carry into the next test.
 */
package com.brinotec.sdk.lib.pay;

import static com.brinotec.sdk.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brinotec.sdk.lib.SdkTestSupport;
import com.brinotec.sdk.lib.SdkTestSupport.HostCallback;
import com.brinotec.sdk.lib.YYSDKManager;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    private HostCallback host;

    @Before
    public void loggedInVisitor() throws Exception {
        host = SdkTestSupport.startLoggedInVisitor();
    }

    @After
    public void standInAnswersAgain() {
        PlayBillingShadow.reset();
    }

    private static OrderInfo order() {
        return new OrderInfo().setProductId("gem_100").setOutTradeNo("trade-1").setExtensionInfo("ext-1");
    }

    /** A paid purchase as Play reports it for order(): its ids carry the game's ext and trade number. */
    private static Purchase purchase(String token) throws Exception {
        // The orderId and the signature both embed the token, so each test's purchase is distinct
        // and its signature can be checked.
        return new Purchase(new JSONObject().put("orderId", "GPA.1-" + token).put("packageName", "com.pellevel.ophelper")
                .put("productIds", new JSONArray().put("gem_100")).put("purchaseToken", token)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("acknowledged", false)
                .put("obfuscatedAccountId", "ext-1").put("obfuscatedProfileId", "trade-1").toString(), "sig-" + token);
    }

    private void payAndWait(OrderInfo order) throws Exception {
        // pay is cleared first so that waitFor sees this pay's report and not an earlier one.
        host.pay = null;
        YYSDKManager.get().pay(order);
        waitFor(() -> host.pay != null);
    }

    /**
     * assertFalse unboxes host.pay, so a failure must have set it to false, not left it null.
     */
    private void assertPayFailed(int code, int errorCode) {
        assertFalse(host.pay);
        assertEquals(code, host.error.getCode());
        assertEquals(errorCode, host.error.getErrorCode());
    }

    @Test
    public void unpaidFlowReportsUserCanceledPlus100() throws Exception {
        // With no paid purchase set, the flow ends unpaid with USER_CANCELED, which is code 1, so
        // the error code is 1 + 100 = 101.
        payAndWait(order());
        assertPayFailed(800, 101);
    }

    @Test
    public void nullActivityReports1200001() throws Exception {
        // Called directly with a null activity, the pay fails at once with 1200001, so there is no
        // wait.
        new GoogleSkuHelper(RuntimeEnvironment.getApplication()).pay(null, order());
        assertPayFailed(800, 1200001);
    }

    @Test
    public void emptyProductListReports1200002() throws Exception {
        // An OK answer with an empty product list gets its own error code, 1200002, not a billing
        // code plus 100.
        PlayBillingShadow.noProducts = true;
        payAndWait(order());
        assertPayFailed(800, 1200002);
    }

    @Test
    public void failedConnectionReportsItsCodePlus100() throws Exception {
        // Response code 3 (BILLING_UNAVAILABLE) from the connection becomes 3 + 100 = 103.
        PlayBillingShadow.setup = BillingResult.newBuilder().setResponseCode(3).setDebugMessage("Billing unavailable").build();
        payAndWait(order());
        assertPayFailed(800, 103);
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReportedThenARepeatGetsState2() throws Exception {
        PlayBillingShadow.paid = purchase("tok-paid");
        payAndWait(order());
        assertTrue(host.pay);
        assertEquals(0, host.payResult.getInt("state"));
        assertEquals("trade-1", host.payResult.getString("gameOrderId"));
        assertEquals(PlayBillingShadow.paid.getOriginalJson(), host.payResult.getString("purchase"));
        assertEquals("sig-tok-paid", host.payResult.getString("signature"));
        assertEquals(1, PlayBillingShadow.consumed);

        // A repeat with the same token gets state 2 from the server and is reported as 1200001
        // with the state after the message. The purchase is still consumed, so the count reaches
        // 2.
        payAndWait(order());
        assertPayFailed(800, 1200001);
        assertTrue(host.error.toString().contains("Payment verification failed.2"));
        assertEquals(2, PlayBillingShadow.consumed);
    }

    @Test
    public void subscriptionIsAcknowledgedThenVerifiedAndReportedNotConsumed() throws Exception {
        PlayBillingShadow.paid = purchase("tok-sub");
        // A subscription is acknowledged exactly once and never consumed, and the progress dialog
        // is closed once the result is reported.
        payAndWait(order().setSubscribe(true));
        assertEquals(1, PlayBillingShadow.acknowledged);
        assertTrue(host.pay);
        assertEquals(0, host.payResult.getInt("state"));
        assertEquals(PlayBillingShadow.paid.getOriginalJson(), host.payResult.getString("purchase"));
        assertEquals("sig-tok-sub", host.payResult.getString("signature"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, PlayBillingShadow.consumed);

        // The connection was ended: the next pay connects anew, and the same token gets state 2.
        payAndWait(order().setSubscribe(true));
        assertPayFailed(800, 1200001);
        assertTrue(host.error.toString().contains("Payment verification failed.2"));
    }

    @Test
    public void aFailedAcknowledgeIsReportedWithItsCodePlus100() throws Exception {
        PlayBillingShadow.paid = purchase("tok-ack");
        // Acknowledge answering 6 (ERROR) fails as 6 + 100 = 106, and the dialog still closes.
        PlayBillingShadow.acknowledge = BillingResult.newBuilder().setResponseCode(6).setDebugMessage("Error").build();
        payAndWait(order().setSubscribe(true));
        assertPayFailed(800, 106);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPurchaseWithoutOrderIdOrAccountIdsIsStillVerified() throws Exception {
        PlayBillingShadow.paid = new Purchase(new JSONObject().put("packageName", "com.pellevel.ophelper")
                .put("productIds", new JSONArray().put("gem_100")).put("purchaseToken", "tok-bare")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "sig-tok-bare");
        payAndWait(order());
        assertTrue(host.pay);
        assertEquals(0, host.payResult.getInt("state"));
        assertEquals("", host.payResult.getString("gameOrderId"));
    }

    @Test
    public void startQueryVerifiesLeftoverPurchasesSilently() throws Exception {
        // A leftover owned purchase is verified and consumed by startQuery with no pay report, so
        // host.pay stays null.
        PlayBillingShadow.owned = Collections.singletonList(purchase("tok-left"));
        YYSDKManager.get().startQuery("trade-0");
        waitFor(() -> PlayBillingShadow.consumed == 1);
        assertNull(host.pay);
    }
}
