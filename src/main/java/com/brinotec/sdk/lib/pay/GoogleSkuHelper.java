package com.brinotec.sdk.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brinotec.base.bean.JsonBean;
import com.brinotec.base.job.Action;
import com.brinotec.base.net.HttpResponseException;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.api.Api;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the client's purchase listener, so every checkout started here reports back
 * through onPurchasesUpdated.
 */
public class GoogleSkuHelper extends BasePayHelper implements PurchasesUpdatedListener {

    /**
     * Used by createBillingClient to build the billing client, and kept for the helper's lifetime.
     */
    private final Context mContext;


    /**
     * Built lazily by createBillingClient and set back to null by endConnection, so the next pay
     * or startQuery builds a fresh one. querySkuDetail, queryPurchases, acknowledgePurchase and
     * consumePurchase use it directly and need a connection to have been started first.
     */
    private BillingClient billingClient;
    /**
     * Holds the activity from the latest pay call; launchPay opens checkout on it when product
     * details come back.
     */
    private Activity activity;//当前跟参与的activity

    /**
     * Shadows the base TAG, so logs here use the runtime class name, while complain in the base
     * class still reads its own field.
     */
    private String TAG = getClass().getSimpleName();


    /**
     * Added to billing response codes to form SDK error codes, e.g. response code 3 is reported as
     * 103 and the disconnect case -1 becomes 99. It is public and mutable, so changing it shifts
     * every such code.
     */
    public static int googlePayErrorDelta = 100;
    /**
     * 商品id
     */
    private String mProductId;
    /**
     * 价格
     */
    private String mPrice;
    /**
     * 货币
     */
    private String mCurrency;
    /**
     * 内部商户订单号
     */
    private String mOutTradeNo;
    /**
     * 游戏方自定义参数
     */
    private String mExtensionInfo;
    /**
     * 游戏区服ID
     */
    private String mCpServerId;
    /**
     * 游戏区服名称
     */
    private String mCpServerName;
    /**
     * 支付结果通知地址
     */
    private String mNotifyUrl;
    /**
     * 传给Google的混淆账号id
     */
    private String mObfuscatedAccountId;
    /**
     * 传给Google的混淆配置id
     */
    private String mObfuscatedProfileId;
    /**
     * trace标识
     */
    private String mTraceId;

    /**
     * 总后台订单编号
     */
    private String mOrderNo;

    /**
     * Holds either "inapp" or "subs", set by pay; onPurchasesUpdated reads it to choose between
     * acknowledging and verifying, so it always reflects the order that started checkout.
     */
    private String mProductType="inapp";


    /**
     * Stores the context only; no connection is opened until pay or startQuery.
     */
    public GoogleSkuHelper(Context context) {
        this.mContext = context;

        isRelease = false;
    }


    @Override
    public void pay(Activity activity, OrderInfo orderInfo) {
        // checkActivity records the activity and reports 800/1200001 itself on null, so this only
        // has to return.
        if (!checkActivity(activity))
            return;
        // The dialog stays up until a callback helper hides it.
        LoadingDialogUtil.showLoading(activity);
        this.mProductId = orderInfo.getProductId();
        this.mOutTradeNo = orderInfo.getOutTradeNo();

        // Maps the subscription flag onto the product type string the billing queries expect.
        this.mProductType= orderInfo.isSubscribe()?"subs":"inapp";

        mExtensionInfo = orderInfo.getExtensionInfo();
        this.mObfuscatedAccountId= this.mExtensionInfo;
        this.mObfuscatedProfileId=this.mOutTradeNo;

        this.mCpServerId = orderInfo.getCpServerId();
        this.mCpServerName = orderInfo.getCpServerName();
        this.mNotifyUrl = orderInfo.getNotifyUrl();

        // Everything from here on is asynchronous; the game learns the outcome only through onPay.
        startConnectAndQueryDetail(this.mProductId, mProductType);
    }


    /**
     * Stores the activity even when it is null; on null it reports response 800 with error 1200001
     * and returns false.
     */
    boolean checkActivity(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            LogUtils.e(TAG, "main activity is null on pay.");
            sendPayFailedCallback(800, 1200001, YYSDKManager.get().getString(R.string.yy_string_pay_failed));
            return false;
        }
        return true;

    }

    /**
     * 一次调用，两个查询：建立连接后查询未处理的购买，并查询商品详情
     */
    void startConnectAndQueryDetail(final String productId, final String productType) {
        // Reuses a client that is still held; only endConnection clears it so a new one can be
        // built.
        createBillingClient();


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG,"startConnection success");
                    // Purchases of the same type are handled with callbacks off, so an older one
                    // is verified or acknowledged without telling the game. Both queries are
                    // asynchronous, so their replies may arrive in either order.
                    queryPurchases(productType, false,null);
                    querySkuDetail(productId, productType);
                } else {
                    LogUtils.w(TAG, "startConnection failed:" + billingResult);
                    // A failed setup reports response 800 with the billing code plus the delta.
                    sendPayFailedCallback(800,
                            billingResult.getResponseCode() + googlePayErrorDelta, billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reports error 99 (-1 plus the delta) whenever this listener hears the service
                // drop.
                sendPayFailedCallback(800,
                        -1 + googlePayErrorDelta, YYSDKManager.get().getString(R.string.yy_string_pay_billing_service_disconnected));
                LogUtils.w(TAG, "BillingServiceDisconnected");
            }

        });
    }




    /**
     * Gives true only for the exact string "subs"; null gives false.
     */
    public boolean isSubs(String productType){
        return "subs".equals(productType);
    }
    /**
     * 查询商品详情，查到后拉起支付
     */
    public void querySkuDetail(String productId, String productType) {
        // Builds a one-item product list from the id and type passed in.
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList);

        LogUtils.d("featureSupported", billingClient.isFeatureSupported("fff").toString());
        billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                LogUtils.d(TAG, "querySkuDetailsAsync,getDebugMessage " + billingResult.toString() + "商品数量:" + list.size());

                // Checkout opens only for an OK response with a non-empty list; every other case
                // reports 1200002 with the product-empty message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                    // Process the result.
                    for (ProductDetails skuDetail : list) {
                        // launchPay runs once per returned product; the single product requested
                        // gives one checkout.
                        launchPay(skuDetail);
                    }
                    return;
                }
                sendPayFailedCallback(800, 1200002, YYSDKManager.get().getString(R.string.yy_string_pay_product_empty));
            }
        });
    }



    /**
     * Closes the connection and drops the client so createBillingClient builds a new one. If
     * endConnection throws, the exception is logged and the field stays set.
     */
    public void endConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
                billingClient=null;
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
        }
    }

    /**
     * Builds the client with pending purchases enabled and this helper as listener; does nothing
     * when a client already exists.
     */
    private void createBillingClient() {
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(this).build();
    }

    void launchPay(ProductDetails skuDetails) {
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails);

        // For One-time products, setOfferToken method shouldn't be called.
        // For subscriptions, to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
        // for a list of offers that are available to the user
        if (skuDetails.getSubscriptionOfferDetails()!=null&&!skuDetails.getSubscriptionOfferDetails().isEmpty()){
            // For subscriptions the first offer's token is used; a product without offer details
            // skips this block.
            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails().get(0);
            if (subscriptionOfferDetails != null) {
                // Retrieve a value for "offerToken" by calling ProductDetails.getSubscriptionOfferDetails()
                String offerToken = subscriptionOfferDetails.getOfferToken();
                productDetailsParamsBuilder.setOfferToken(offerToken);
            }
        }

        // Construct the ProductDetailsParams containing the ProductDetails returned from the
        // previous step. If you have several ProductDetails objects to use, put them all in this list.
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParamsBuilder.build());

        // Start the checkout process as soon as the client is ready and the user has selected aproposed offer among the ProductDetails.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(mObfuscatedAccountId)
                .setObfuscatedProfileId(mObfuscatedProfileId)
                .build();
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);


        LogUtils.d(TAG, "launchBillingFlow,code=" + billingResult.getResponseCode());
        LogUtils.d(TAG, "launchBillingFlow,message=" + billingResult.getDebugMessage());
        // Only a failed launch is reported here; after an OK launch the outcome comes later
        // through onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            sendPayFailedCallback(800,
                    billingResult.getResponseCode() + googlePayErrorDelta, billingResult.getDebugMessage());
        }
    }


    /**
     * Gets each checkout result. On OK with a list, every purchase that isaPurchased accepts is
     * either acknowledged or verified with callbacks on. Purchases in any other state are only
     * logged and send no callback. OK with a null list reports 1200003, and any other code reports
     * the code plus the delta.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.d(TAG, "onPurchasesUpdated,getDebugMessage=" + billingResult.toString());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (isaPurchased(purchase)) {
                        // Decides by the type of the order started in pay, not by the purchase
                        // itself.
                        if (mProductType.equals("subs")){
                            acknowledgePurchase(purchase,true);
                            continue;//交给acknowledgePurchase校验
                        }
                        verifyPurchase(purchase,true,null);

                    } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        LogUtils.d(TAG, "onPurchasesUpdated,getPurchaseState= " + purchase.getPurchaseState());
                        //支付未完成
                    }
                }
            } else {
                LogUtils.w(TAG, "onPurchasesUpdated update list is null");
                sendPayFailedCallback(800, 1200003, YYSDKManager.get().getString(R.string.yy_string_pay_product_empty));
            }


        } else {
            LogUtils.w(TAG, "onPurchasesUpdated failed:" + billingResult);
            sendPayFailedCallback(800,
                    billingResult.getResponseCode() + googlePayErrorDelta, billingResult.getDebugMessage());
        }
    }

    /**
     * 验证支付
     */

    public void verifyPurchase( Purchase purchase,boolean sendCallback,String extInfo){

        // Posts a purchase to the backend and acts on the state it returns. sendCallback controls
        // whether the game hears the result, and the silent replays pass false. A non-null extInfo
        // replaces the ext read from the purchase.
        List<String> purchaseProducts = purchase.getProducts();
        // A purchase without product ids is rejected with 1200004 before any request is made.
        if (purchaseProducts.isEmpty()){
            LogUtils.e(TAG, "verifyPurchase商品数据为null");
            if (sendCallback)
                sendPayFailedCallback(800, 1200004, YYSDKManager.get().getString(R.string.yy_string_pay_product_empty));
            return;
        }

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // Stays empty when the purchase has no order id; isaPurchased lets such PURCHASED
        // purchases through.
        String gameOrderId="";
        if (purchase.getOrderId()!=null){
            // With an order id present, the profile id set in launchPay is needed to recover the
            // game order id; without it the purchase is rejected with 1200004.
            if (accountIdentifiers==null||
                    accountIdentifiers.getObfuscatedProfileId()==null||
                    accountIdentifiers.getObfuscatedProfileId().isEmpty()){
                LogUtils.e(TAG, "verifyPurchase传送cp订单数据为null");
                if (sendCallback)
                    sendPayFailedCallback(800, 1200004, YYSDKManager.get().getString(R.string.yy_string_pay_invalid_argument));
                return;
            }

            gameOrderId = accountIdentifiers.getObfuscatedProfileId();
        }

        String ext = accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId(); //由cp自己定义


        // Only the first product id is sent; any further ids are ignored.
        String productId = purchaseProducts.get(0);
        // startQuery's id reaches here as extInfo and overrides the account id read from the
        // purchase.
        ext=extInfo==null?ext:extInfo;
        LogUtils.e(TAG, String.format("请求google pay验证,productId:%s,orderId:%s,gameOrderId:%s,ext:%s", productId, purchase.getOrderId(), gameOrderId, ext));

        // The request starts at subscribe() at the end of the chain; the two actions below handle
        // the reply and the error.
        Api.requestGooglePay(purchase,productId, gameOrderId, ext)
                .doOnNext(new Action<JsonBean>() {
                    @Override
                    public void call(JsonBean jsonBean) {
                        JSONObject result =  jsonBean.getObject("result");
                        try {
                            // State 0 is success. States 2, 3 and 4 are consumed but reported as
                            // failures with the state appended, e.g. state 3 gives the
                            // verify-failed text followed by 3. Any other state is reported the
                            // same way but left unconsumed.
                            int state = result.getInt("state");
                            if (state == 0 ||state ==2 || state == 3 || state == 4) {//0为验证成功，其余状态同样消耗

                                //注意消耗
                                consumePurchase(purchase);
                                if (state==0){
                                    if (sendCallback) {

                                        // Adds the raw purchase JSON and signature to the server
                                        // result, so the success payload carries both.
                                        result.put("purchase", purchase.getOriginalJson());
                                        result.put("signature", purchase.getSignature());
                                        sendPaySuccessCallback(result);
                                    }
                                    LogUtils.d(TAG, "pay verify success:" + result);
                                }
                                else {
                                    String message = YYSDKManager.get().getString(R.string.yy_string_pay_verify_failed);
                                    if (sendCallback)
                                        sendPayFailedCallback(800,1200001,message + state);
                                    LogUtils.w(TAG, "pay verify failed:" + result);
                                }

                            }else {
                                String message = YYSDKManager.get().getString(R.string.yy_string_pay_verify_failed);
                                if (sendCallback)
                                    sendPayFailedCallback(800,1200001,message + state);
                                LogUtils.w(TAG, "pay verify failed:" + result);
                            }
                        } catch (JSONException e) {
                            if (sendCallback)
                                sendPayFailedCallback(800,1200001,YYSDKManager.get().getString(R.string.yy_string_pay_verify_failed));
                            LogUtils.e(TAG, "pay verify json exception:" + e);
                        }
                    }
                })
                .doOnError(new Action<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Server errors keep their own response and error codes; any other
                        // throwable becomes 800/1200001.
                        if (throwable instanceof HttpResponseException) {
                            HttpResponseException e = (HttpResponseException) throwable;
                            if (sendCallback)
                                sendPayFailedCallback(e.getResponseCode(), e.getErrorCode(), e.getMessage());
                            LogUtils.e(TAG, "pay verify error:" + e.toString());
                        } else {
                            if (sendCallback)
                                sendPayFailedCallback(800,1200001,YYSDKManager.get().getString(R.string.yy_string_pay_verify_failed));
                            LogUtils.e(TAG, "pay verify error:" + throwable.getMessage());
                        }
                    }
                }).subscribe();
    }


    /**
     * Acknowledges an unacknowledged subscription and, on an OK reply, verifies it through
     * verifyPurchase, which reports to the game when sendCallback is set; any other reply is
     * reported then as a failure with the code plus the delta. When sendCallback is
     * set, it closes the connection through endPay once the reply arrives, whatever its code. An
     * already-acknowledged purchase is only logged.
     */
    public void acknowledgePurchase(Purchase purchase,final boolean sendCallback) {
        // Grant entitlement to the user.
        LogUtils.d(TAG, "sub purchase already paid");
        if (!purchase.isAcknowledged()) {
            LogUtils.d(TAG, "sub acknowledged start");
            AcknowledgePurchaseParams build = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(build, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    LogUtils.d(TAG, "onAcknowledgePurchaseResponse,code=" + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        verifyPurchase(purchase, sendCallback, null);
                    else if (sendCallback)
                        sendPayFailedCallback(800,
                                billingResult.getResponseCode() + googlePayErrorDelta, billingResult.getDebugMessage());
                    // endPay clears billingClient before the verification replies, so
                    // consumePurchase then has no client to consume with.
                    if (sendCallback)
                    endPay();
                }
            });
        }else{
            LogUtils.d(TAG, "sub purchase already acknowledged");
        }
    }

    /**
     * Consumes by purchase token, unless endPay has already dropped the client (a verified
     * subscription). The listener only logs an OK result, and the game is told nothing either way.
     */
    void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Handle the success of the consume operation.

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    LogUtils.d("consumePurchase", "consumePurchase,getDebugMessage=" + billingResult.toString());
            }
        };

        if (billingClient != null)
            billingClient.consumeAsync(consumeParams, listener);
    }

    private boolean isRelease;//标记是否释放

    @Override
    public void release() {
        // Only marks the helper as released; endPay closes the connection separately.
        isRelease = true;
    }



    /**
     * Connects and silently processes leftover one-time purchases, passing id on as the ext
     * override. The type is fixed to "inapp", so subscriptions are not checked, and sendCallback
     * is false, so the game gets no callback.
     */
    @Override
    public void startQuery(Activity activity, String id) {
        createBillingClient();

        // The dialog is hidden as soon as setup finishes or the service drops, before the purchase
        // query replies.
        LoadingDialogUtil.showLoading(activity);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.e(TAG, "startQuery:onBillingServiceDisconnected");
                LoadingDialogUtil.hideLoading();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LoadingDialogUtil.hideLoading();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases("inapp", false, id);
                } else {
                    LogUtils.w(TAG, "startQuery Connection failed:" + billingResult);
                }
            }
        });
    }


    /**
     * Only closes the billing connection; it neither hides the dialog nor notifies the game.
     */
    @Override
    public void endPay() {
        endConnection();
    }
    /**
     * 查询已购买的商品并处理
     */
    public void queryPurchases(String productType, boolean sendCallback,String id) {
        // Lists purchases the store still holds for this type and routes each accepted one on.
        // sendCallback is passed through and id becomes the ext override in verifyPurchase.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String msg = "";
                    if (list != null) {
                        msg = list.size() + "";
                    }

                    // No purchases ends quietly; the dialog is hidden only when callbacks are on.
                    if (list == null || list.size() == 0) {
                        LogUtils.i(TAG, "onQueryPurchasesResponse:no purchase");
                        if (sendCallback)
                            LoadingDialogUtil.hideLoading();
                        return;
                    }
                    for (Purchase purchase : list) {
                        if (isaPurchased(purchase)) {
                            if (productType.equals("subs")) {//传进来的productType 就是目标类型
                                // Subscriptions are acknowledged; other types are verified, which
                                // consumes accepted ones.
                                acknowledgePurchase(purchase, sendCallback);
                            } else {
                                //没消耗的消耗掉
                                verifyPurchase(purchase, sendCallback, id);
                            }
                        }
                    }
                } else {
                    LogUtils.w(TAG, "onQueryPurchasesResponse:" +billingResult);
                    if (sendCallback)
                        LoadingDialogUtil.hideLoading();
                }
            }
        });
    }

    /**
     * 判断是否为已支付且订单信息完整的购买
     */
    private boolean isaPurchased(Purchase purchase) {
        String orderId = purchase.getOrderId();
        if (orderId ==null&&purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
            return true;

        } else {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

            return !TextUtils.isEmpty(purchase.getOrderId()) && accountIdentifiers != null &&
                    !TextUtils.isEmpty(accountIdentifiers.getObfuscatedProfileId())
                    && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId()) &&
                    purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ;
        }
    }

    @Override
    public boolean checkRemainOrder() {
        // Always reports that no order remains.
        return  false;
    }

    /**
     * Results arrive through onPurchasesUpdated, so nothing is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
