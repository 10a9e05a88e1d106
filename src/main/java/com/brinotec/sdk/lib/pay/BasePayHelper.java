/*
 * Defines what every payment channel must provide: start a payment, look up leftover purchases,
 * forward activity results, end the payment, and release. It also supplies shared reporting
 * helpers. Both helpers hide the loading dialog before calling YYSDKManager.onPay, so subclasses
 * should report outcomes only through them.
 */
package com.brinotec.sdk.lib.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;

import org.json.JSONObject;

public abstract class BasePayHelper {
    protected String TAG = "BasePayHelper";


    public abstract void pay(Activity activity, OrderInfo orderInfo);

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 结束支付过程
     */
    public abstract void endPay();

    /**
     * 是否还有订单,带回调的处理
     */
    public  abstract boolean checkRemainOrder();


    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 发送支付错误消息
     */
    protected void sendPayFailedCallback(int responseCode, int errorCode, String msg) {
        LoadingDialogUtil.hideLoading();
        YYSDKManager.get().onPay(false, null, SDKError.create(responseCode, errorCode, msg));
    }


    /**
     * 发送支付成功消息
     */
    protected void sendPaySuccessCallback(JSONObject object) {
        LoadingDialogUtil.hideLoading();
        YYSDKManager.get().onPay(true, object, null);
    }


    protected void complain(String message) {
        Log.e(TAG, "Error: " + message);
    }

    /**
     * 查询所有历史购买,是否还有历史订单
     */
    public abstract void startQuery(Activity activity, String id);


}
