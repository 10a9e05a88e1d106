/*
 * The results the SDK reports to its host (the game): init, login, logout, bind, user lookup and
 * pay. A failed result carries an SDKError and no user.
 */
package com.brinotec.sdk.lib.callback;

import com.brinotec.sdk.lib.api.User;

import org.json.JSONObject;

public interface YYSDKCallback {
    void onInit(boolean isSuccess, SDKError error);

    void onLogin(boolean isSuccess, User user, SDKError error);

    void onLogout();

    void onBind(boolean isSuccess, User user, SDKError error);

    void onGetUser(boolean isSuccess, User user, SDKError error);

    void onPay(boolean isSuccess, JSONObject payResult, SDKError error);
}
