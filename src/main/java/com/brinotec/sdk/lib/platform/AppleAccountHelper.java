/*
 * Drives Apple sign-in through a web activity launched for a result, then hands the returned code
 * and id token to the shared SDK login or visitor-bind flow in BasePlatformHelper. login and bind
 * differ only in the request code given to startActivityForResult, and onActivityResult uses that
 * code to pick the follow-up call. The host must forward its onActivityResult here, since nothing
 * else reacts when the web activity finishes.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.account.AppleAccount;
import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.ui.AppleLoginWebActivity;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;

public class AppleAccountHelper extends BasePlatformHelper<AppleAccount> {


    /**
     * Request codes that carry the login-versus-bind choice across the activity round trip;
     * onActivityResult ignores every other code.
     */
    private static final int APPLE_SIGN_IN = 9100;
    private static final int APPLE_BIND_IN = 9101;

    public AppleAccountHelper(Context context) {
        super(context);
    }

    @Override
    public Platform getPlatform() {
        return Platform.APPLE;
    }

    @Override
    public void init() {
    }

    /**
     * sdk原生apple登录入口
     */
    @Override
    public void login(Activity activity) {
        _internalLogin(activity, false);
    }

    @Override
    public void bind(Activity activity) {
        _internalLogin(activity, true);
    }

    @Override
    public void clearCache(Activity activity) {
        logout(activity);
    }

    private void _internalLogin(Activity activity, boolean isBind) {
        int requestId = isBind ? APPLE_BIND_IN : APPLE_SIGN_IN;
        // The dialog shown here is hidden later by whichever success, failure or
        // resultErrorMessage path the result reaches.
        LoadingDialogUtil.showLoading(activity);
        Intent intent = new Intent(activity, AppleLoginWebActivity.class);
        activity.startActivityForResult(intent, requestId);
    }

    @Override
    public void logout(Activity activity) {
        doSDKLogout();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == APPLE_SIGN_IN || requestCode == APPLE_BIND_IN) {
            //校验数据
            if (AppleLoginWebActivity.APPLE_RESULT_OK == resultCode &&
                    data != null) {
                String code = data.getStringExtra(AppleLoginWebActivity.CODE);
                String token = data.getStringExtra(AppleLoginWebActivity.ID_TOKEN);
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(token)) {
                    LogUtils.d(TAG, "apple auth result received");
                    // Stored before the server call, so getThirdAccount returns it even if the SDK
                    // login then fails.
                    currentAccount = new AppleAccount(code, token);
                    if (requestCode == APPLE_SIGN_IN) {
                        doSdkLogin(activity, currentAccount);
                    } else {
                        doSdkBindVisitor(activity, currentAccount);
                    }
                    return;
                } else {
                    LogUtils.w("apple login invalid result!");
                }
            }

            // APPLE_RESULT_CLOSE is also Activity.RESULT_CANCELED; a cancel hides the loading dialog
            // without showing a toast.
            if (AppleLoginWebActivity.APPLE_RESULT_CLOSE == resultCode) {
                //auth cancel
                resultErrorMessage(1000001, YYSDKManager.get().getString(R.string.yy_string_auth_cancelled), false);
                return;
            }
            resultErrorMessage(-1, YYSDKManager.get().getString(R.string.yy_string_auth_failed), true);
            return;
        }
    }

    @Override
    public BaseAccount getThirdAccount() {
        return currentAccount;
    }


    @Override
    public void release() {
        // Clears both references so the helper keeps no Context after release.
        currentAccount = null;
        context = null;
    }

}
