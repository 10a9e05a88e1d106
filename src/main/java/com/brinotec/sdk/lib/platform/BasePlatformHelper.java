/*
 * Shared base for third-party account helpers: a subclass obtains a platform token, wraps it in a
 * BaseAccount subtype, and calls doSdkLogin or doSdkBindVisitor, which talk to the SDK server and
 * report through YYSDKManager.onLogin or onBind. Every terminal path hides the loading dialog that
 * subclasses show before authorisation starts, so any new path must also end in a send* or
 * resultErrorMessage call. currentAccount is shared with subclasses; this class assigns it only
 * after a server success, and logout clears it.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinotec.base.job.Action;
import com.brinotec.base.job.AsyncJob;
import com.brinotec.base.job.BaseRetryFunc;
import com.brinotec.base.job.Subscriber;
import com.brinotec.base.net.HttpResponseException;
import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.api.Api;
import com.brinotec.sdk.lib.api.User;
import com.brinotec.sdk.lib.api.UserManager;
import com.brinotec.sdk.lib.callback.ActionListener;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;

public abstract class BasePlatformHelper<T extends BaseAccount> {

    /**
     * Last account used in a login or bind; subclasses also set it before the server call, and
     * doSDKLogout and release clear it.
     */
    protected T currentAccount;
    protected Context context;
    /**
     * Taken from the runtime subclass, so logs from FacebookAccountHelper carry the tag
     * "FacebookAccountHelper".
     */
    protected String TAG = getClass().getSimpleName();


    /**
     * 三方账号登录
     */
    public abstract void login(Activity activity);

    public abstract void bind(Activity activity);

    /**
     * 清理缓存
     */
    public abstract void clearCache(Activity activity);

    public abstract void logout(Activity activity);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public abstract BaseAccount getThirdAccount();

    public abstract Platform getPlatform();

    public abstract void init();

    public abstract void release();

    public BasePlatformHelper(Context context) {
        // A null context is rejected at construction, so subclasses can rely on it being set until
        // release nulls it.
        if (context == null) {
            throw new RuntimeException("init PlatformHelper error. no context.");
        }
        this.context = context;
    }

    protected void doSdkLogin(Activity activity, final T account) {
        LogUtils.d(TAG, "start sdk login.");
        LoadingDialogUtil.showLoading(activity);
        // Runs Api.login through AsyncJob with BaseRetryFunc(3) applied by retryWhen; onNext emits
        // 1 only when Api.login returns without throwing.
        AsyncJob.create(new AsyncJob.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    Api.login(account.getType(), account.getThirdToken());
                    subscriber.onNext(1);
                } catch (HttpResponseException e) {
                    subscriber.onError(e);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).defaultSchedules().retryWhen(new BaseRetryFunc(3)).doOnNext(new Action<Integer>() {
            @Override
            public void call(Integer integer) {
                LogUtils.d(TAG, "sdk login success.");
                // currentAccount is replaced only after the server accepted the token;
                // sendLoginSuccess then reads the user from UserManager.
                currentAccount = account;
                sendLoginSuccess();
            }
        }).doOnError(new Action<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtils.e(TAG, "sdk login error. " + throwable.getMessage());
                int errorCode = getHttpThrowableCode(throwable);
                // This server code gets its own toast text and ends the flow without any onLogin
                // callback; every other error goes to sendLoginFailed.
                if (errorCode == 100014) {
                    resultErrorMessage(errorCode, YYSDKManager.get().getString(R.string.yy_string_auth_inherit_incorrect), true);
                } else {
                    sendLoginFailed(throwable);
                }
            }
        }).subscribe();
    }

    /**
     * Returns 0 for null, the server error code for an HttpResponseException, and -1 for any other
     * throwable; for example an IOException gives -1, which matches none of the special codes the
     * callers check.
     */
    protected int getHttpThrowableCode(Throwable e) {
        if (e != null) {
            if (e instanceof HttpResponseException) {
                return ((HttpResponseException) e).getErrorCode();
            }
        } else {
            return 0;
        }
        return -1;
    }

    protected void doSdkBindVisitor(Activity activity, final T account) {
        LogUtils.d(TAG, "start bind visitor");
        LoadingDialogUtil.showLoading(activity);
        // Binding needs a valid access token first: only after checkAccessTokenAsync succeeds is
        // the social token sent with Api.bindSocialAccount, and a failed check reports
        // onBind(false) straight away.
        UserManager.get().checkAccessTokenAsync(activity, new ActionListener<User>() {
            @Override
            public void onSuccess(User data) {
                Api.bindSocialAccount(account.getType(), account.getThirdToken(), new ActionListener<User>() {
                    @Override
                    public void onSuccess(User data) {
                        LogUtils.d(TAG, "bind visitor success");
                        currentAccount = account;
                        sendBindSuccess();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        LogUtils.e(TAG, "bind visitor error. " + e.getMessage());
                        int errorCode = getHttpThrowableCode(e);
                        // This code shows an account-exists toast and ends without any onBind
                        // callback.
                        if (errorCode == 203006) {
                            resultErrorMessage(errorCode, YYSDKManager.get().getString(R.string.yy_string_auth_account_exists), true);
                            return;
                        }
                        sendBindFailed(e);
                    }
                });
            }

            @Override
            public void onFail(Throwable e) {
                sendBindFailed(e);
            }
        }, false);
    }

    protected void doSDKLogout() {
        currentAccount = null;
        YYSDKManager.get().onLogout();
    }

    /**
     * Reads getResponseCode, whereas getHttpThrowableCode reads getErrorCode, so the SDKError
     * carries the response code; a non-HTTP throwable gets -1 with its own message.
     */
    protected SDKError throwable2SDKError(Throwable th) {
        int errorCode = -1;
        String msg = th.getMessage();
        if (th instanceof HttpResponseException) {
            HttpResponseException he = (HttpResponseException) th;
            errorCode = he.getResponseCode();
        }
        return SDKError.create(errorCode, msg);
    }

    protected void sendLoginSuccess() {
        LoadingDialogUtil.hideLoading();
        YYSDKManager.get().onLogin(true, UserManager.get().getUser(), null);
    }

    protected void sendLoginFailed(Throwable th) {
        SDKError sdkError = throwable2SDKError(th);
        sendLoginFailed(sdkError);
    }

    protected void sendLoginFailed(SDKError sdkError) {
        LoadingDialogUtil.hideLoading();
        YYSDKManager.get().onLogin(false, null, sdkError);
    }

    protected void sendBindSuccess() {
        LoadingDialogUtil.hideLoading();
        YYSDKManager.get().onBind(true, UserManager.get().getUser(), null);
    }

    protected void sendBindFailed(Throwable th) {
        SDKError error = throwable2SDKError(th);
        sendBindFailed(error);
    }

    protected void sendBindFailed(SDKError error) {
        LoadingDialogUtil.hideLoading();
        YYSDKManager.get().onBind(false, null, error);
    }


    /**
     * Unlike the send* methods, both resultErrorMessage overloads only hide the dialog and
     * optionally toast; no YYSDKManager listener hears about the failure.
     */
    protected void resultErrorMessage(Throwable e, boolean showToast) {
        LoadingDialogUtil.hideLoading();
        if (showToast) {
            ToastUtil.showToast(e.getLocalizedMessage());
        }
    }

    protected void resultErrorMessage(int errorCode, String message, boolean showToast) {
        LoadingDialogUtil.hideLoading();
        if (showToast) {
            ToastUtil.showToast(message);
        }
    }
}
