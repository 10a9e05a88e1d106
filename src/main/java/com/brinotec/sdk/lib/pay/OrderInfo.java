/*
 * Carries the values a game passes to pay: product id, merchant order number, extension info,
 * server id and name, notify address, and a subscription flag. Every setter returns this so calls
 * can be chained, and strings that are never set stay null.
 */
package com.brinotec.sdk.lib.pay;

/**
 * 封装像游戏商下单所需的参数
 */
public class OrderInfo {


    /**
     * 表示商品的id
     */
    private String productId;
    /**
     * 内部商户订单号
     */
    private String outTradeNo;
    /**
     * 游戏方自定义参数
     */
    private String extensionInfo;
    /**
     * 游戏区服ID
     */
    private String cpServerId;
    /**
     * 游戏区服名称
     */
    private String cpServerName;
    /**
     * 支付结果通知地址
     */
    private String notifyUrl;

    /**
     * 默认普通商品,true为订阅
     */
    private boolean isSubscribe = false;

    public String getProductId() {
        return productId;
    }

    /**
     * pay looks this id up through BillingClient; an unknown id ends in error 1200002.
     */
    public OrderInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public OrderInfo setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
        return this;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public OrderInfo setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
        return this;
    }

    public String getCpServerId() {
        return cpServerId;
    }

    public OrderInfo setCpServerId(String cpServerId) {
        this.cpServerId = cpServerId;
        return this;
    }

    public String getCpServerName() {
        return cpServerName;
    }

    public OrderInfo setCpServerName(String cpServerName) {
        this.cpServerName = cpServerName;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public OrderInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    /**
     * pay maps true to the "subs" product type and false to "inapp".
     */
    public OrderInfo setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
        return this;
    }
}
