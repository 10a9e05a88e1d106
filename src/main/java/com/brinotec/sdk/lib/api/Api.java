/*
 * Builds and sends the SDK's server requests: the agreement fetch, login, social-account binding,
 * purchase verification, visitor password setting and arbitrary caller-defined calls. Most methods
 * fill a ParamBuilder, configure an HttpTask with path, method, data format, parameters and
 * sometimes auth headers, and return or subscribe an AsyncJob on defaultSchedules. login is the
 * blocking exception: it waits on fetchUrl, checks the body's code and passes the "result" object
 * to fillUser. fillUser stores the user in UserManager. Authenticated calls read the current
 * access token through getAuthHeader when the request is built, so they depend on UserManager
 * already holding a logged-in user.
 */
package com.brinotec.sdk.lib.api;

import com.android.billingclient.api.Purchase;
import com.brinotec.base.bean.JsonBean;
import com.brinotec.base.job.Action;
import com.brinotec.base.job.AsyncJob;
import com.brinotec.base.job.BaseRetryFunc;
import com.brinotec.base.net.DataFormat;
import com.brinotec.base.net.HttpResponse;
import com.brinotec.base.net.HttpResponseException;
import com.brinotec.base.net.HttpTask;
import com.brinotec.base.net.ParamBuilder;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.callback.ActionListener;
import com.brinotec.sdk.lib.callback.SDKException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    public static String yyAgreementEntryApi = "api/sdk/open/agreement/entry.json";
    /**
     * Created lazily by yyAgreementEntryArgs and kept for the rest of the process, so the project
     * id is captured on the first call and reused afterwards.
     */
    static Map<String, String> _yyAgreementEntryArgs;

    /**
     * Returns the same map instance every time, so a caller that adds entries to it changes the
     * arguments of every later getAgreement() call.
     */
    public static Map<String, String> yyAgreementEntryArgs() {
        if (_yyAgreementEntryArgs == null) {
            _yyAgreementEntryArgs = new HashMap<>();
            _yyAgreementEntryArgs.put("project_id", YYSDKManager.get().getProjectId());
        }
        return _yyAgreementEntryArgs;
    }

    public static AsyncJob<JsonBean> getAgreement() {
        return getAgreement(yyAgreementEntryApi, yyAgreementEntryArgs());
    }

    /**
     * Copies every entry of params into the builder, so an empty map sends a POST with no
     * parameters. Nothing here subscribes: the caller attaches its handlers and subscribes, as
     * bindSocialAccount does with its own job.
     */
    public static AsyncJob<JsonBean> getAgreement(String path, Map<String, String> params) {
        ParamBuilder builder = ParamBuilder.create();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return HttpTask.create(path)
                .method("POST")
                .dataFormat(DataFormat.JSON)
                .httpParam(builder.build())
                .<JsonBean>build()
                .defaultSchedules();
    }

    /**
     * Runs the request on the calling thread through fetchUrl; checkAccessTokenAsync calls it from
     * inside an AsyncJob. Nothing is returned: success means fillUser has replaced UserManager's
     * current user. A failed HTTP status throws HttpResponseException. A non-zero body code throws
     * SDKException with the server's code and message. Code 0 without "result" throws
     * SDKException(-1). A result missing any user field throws JSONException from fillUser.
     */
    public static void login(String grantType, String inputToken) throws Exception {
        ParamBuilder builder = ParamBuilder.create()
                .add("project_id", YYSDKManager.get().getProjectId())
                .add("app_key", YYSDKManager.get().getAppKey())
                .add("grant_type", grantType)
                .add("input_token", inputToken);
        HttpResponse resp = HttpTask.create("api/sdk/open/oauth/login.json")
                .method("POST")
                .dataFormat(DataFormat.JSON)
                .httpParam(builder.build())
                .buildHttpTaskRunnable()
                .fetchUrl();
        // Transport-level failure is reported before the body is parsed, so the code and message
        // checks below only run on a successful response.
        if (!resp.isSuccess()) {
            throw new HttpResponseException("error response.", resp);
        }

        JsonBean jsonBean = new JsonBean(resp.getBody());
        int code = jsonBean.getInt("code");
        // A code of 0 marks success; any other value is forwarded unchanged as the SDKException
        // code.
        if (code == 0) {
            JSONObject user = jsonBean.getObject("result");
            if (user != null) {
                fillUser(user);
            } else {
                throw new SDKException(-1, "server login api result is null");
            }
        } else {
            String message = jsonBean.get("message");
            throw new SDKException(code, message);
        }
    }

    /**
     * Every getter here throws JSONException when its key is missing, so a partial result stops
     * before setUser and the previous user stays in place. On success, UserManager.setUser both
     * replaces the in-memory session and persists it. Both login and bindSocialAccount end here,
     * so binding also replaces the current session with the server's returned account.
     */
    static User fillUser(JSONObject jsonUser) throws JSONException {
        String userId = jsonUser.getString("id");
        String userAccount = jsonUser.getString("account");
        String grantType = jsonUser.getString("grant_type");
        int userState = jsonUser.getInt("state");
        String accessToken = jsonUser.getString("access_token");
        String refreshToken = jsonUser.getString("refresh_token");
        long expires = jsonUser.getLong("expires_at");
        long refreshExpires = jsonUser.getLong("refresh_expires_at");

        User user = new User();
        user.setId(userId);
        user.setAccount(userAccount);
        user.setGrantType(grantType);
        user.setState(userState);
        user.setAccessToken(accessToken);
        user.setRefreshToken(refreshToken);
        user.setExpires(expires);
        user.setRefreshExpires(refreshExpires);
        UserManager.get().setUser(user);
        return user;
    }

    /**
     * The auth header is built from the current access token before the request starts. The
     * callback is driven by the job's result. A non-zero code goes to onFail as SDKException. A
     * missing "result" makes fillUser fail on null, and that exception also reaches onFail through
     * the catch. Transport errors arrive through doOnError.
     */
    public static void bindSocialAccount(String type, String inputToken, ActionListener<User> callback) {
        ParamBuilder builder = ParamBuilder.create()
                .add("type", type)
                .add("input_token", inputToken);
        AsyncJob<JsonBean> job = HttpTask.create("api/sdk/open/account/bind.json")
                .method("POST")
                .dataFormat(DataFormat.JSON)
                .httpParam(builder.build())
                .headers(getAuthHeader())
                .build();
        job.defaultSchedules();
        job.doOnNext(new Action<JsonBean>() {
                    @Override
                    public void call(JsonBean jsonBean) {
                        try {
                            int code = jsonBean.getInt("code");
                            if (code == 0) {
                                JSONObject jsonResult = jsonBean.getObject("result");
                                User user = fillUser(jsonResult);
                                callback.onSuccess(user);
                            } else {
                                String message = jsonBean.get("message");
                                callback.onFail(new SDKException(code, message));
                            }
                        } catch (Exception e) {
                            callback.onFail(e);
                        }
                    }
                })
                .doOnError(new Action<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onFail(throwable);
                    }
                })
                .subscribe();
    }

    /**
     * All fields are packed into one JSON object and sent as the single "json" parameter. quantity
     * goes in as a JSON number and every other value as a string. The returned job is not
     * subscribed here and has no retry.
     */
    public static AsyncJob<JsonBean> googlePayVerify(String areaId, String productId, String productName, String unitPrice, int quantity,
                                                     String orderId, String roleId, String packageName, String purchaseToken, String ext) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("areaId", areaId);
            jsonData.put("productId", productId);
            jsonData.put("productName", productName);
            jsonData.put("unitPrice", unitPrice);
            jsonData.put("quantity", quantity);
            jsonData.put("orderId", orderId);
            jsonData.put("roleId", roleId);
            jsonData.put("packageName", packageName);
            jsonData.put("purchaseToken", purchaseToken);
            jsonData.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ParamBuilder builder = ParamBuilder.create()
                .add("json", jsonData.toString());
        return HttpTask.create("api/trade/google/order/verify.json")
                .method("POST")
                .dataFormat(DataFormat.JSON)
                .httpParam(builder.build())
                .headers(getAuthHeader())
                .<JsonBean>build()
                .defaultSchedules();
    }

    /**
     * No dataFormat is set, so whatever default HttpTask uses applies. The password travels as
     * "pwd" with the current user's auth header.
     */
    public static AsyncJob<JsonBean> visitorRegister(String password) {
        ParamBuilder builder = ParamBuilder.create()
                .add("pwd", password);
        return HttpTask.create("api/authz/user/set/pwd.json")
                .method("POST")
                .httpParam(builder.build())
                .headers(getAuthHeader())
                .<JsonBean>build()
                .defaultSchedules();
    }

    /**
     * The order id, package name and purchase token come from the Play Billing Purchase, while
     * productId and the game's own order id come from the caller. Going through wrap adds the
     * retry policy; the caller still subscribes.
     */
    public static AsyncJob<JsonBean> requestGooglePay(Purchase purchase,String productId,String gameOrderId,String extra) {
        HashMap<String, String> params = ParamBuilder.create()
                .add("gameOrderId", gameOrderId)
                .add("orderId", purchase.getOrderId())
                .add("extra", extra)
                .add("packageName", purchase.getPackageName())
                .add("productId", productId)
                .add("token", purchase.getPurchaseToken())
                .build();
        HashMap<String, String> headers = getAuthHeader();
        return wrap(HttpTask.create("api/sdk/open/transaction/verification/google")
                .method("POST")
                .dataFormat(DataFormat.JSON)
                .httpParam(params)
                .headers(headers)
                .build());
    }

    /**
     * Subscribes immediately and returns nothing, so results only reach the caller through onNext
     * and onError. The headers and params maps are passed to HttpTask as given.
     */
    public static void requestCustomApiAsync(String urlApi, String method, DataFormat format,
                                             HashMap<String, String> headers, HashMap<String, String> params,
                                             Action<JsonBean> onNext, Action<Throwable> onError) {
        wrap(HttpTask.create(urlApi)
                .method(method)
                .dataFormat(format)
                .httpParam(params)
                .headers(headers)
                .<JsonBean>build())
                .doOnNext(onNext)
                .doOnError(onError)
                .subscribe();
    }

    /**
     * Applies default scheduling and then retryWhen with BaseRetryFunc(3). Only requestGooglePay
     * and requestCustomApiAsync use it; the other requests run once.
     */
    public static <T> AsyncJob<T> wrap(AsyncJob<T> job) {
        return job.defaultSchedules().retryWhen(new BaseRetryFunc(3));
    }

    /**
     * A fresh map is built on every call. With no current user, UserManager.getAccessToken logs a
     * warning and returns "", so the header then carries an empty token rather than being omitted.
     */
    public static HashMap<String, String> getAuthHeader() {
        return ParamBuilder.create()
                .add("projectId", YYSDKManager.get().getProjectId())
                .add("accessToken", UserManager.get().getAccessToken())
                .build();
    }
}
