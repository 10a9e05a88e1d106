/*
 * Logs in with an inherit code and password typed into InheritInputActivity, which is launched for
 * a result; its extras become an InheritAccount that goes to the shared SDK login. bind,
 * clearCache and init have empty bodies, so only the login request code is handled when a result
 * comes back.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.account.InheritAccount;
import com.brinotec.sdk.lib.ui.InheritInputActivity;
import com.brinotec.sdk.lib.ui.LogUtils;

public class InheritAccountHelper extends BasePlatformHelper<InheritAccount> {

    private static final int INHERIT_LOGIN_REQUEST = 9600;
    private static final int INHERIT_BIND_REQUEST = 9601;

    public InheritAccountHelper(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public BaseAccount getThirdAccount() {
        return currentAccount;
    }

    @Override
    public Platform getPlatform() {
        return Platform.INHERIT;
    }

    @Override
    public void login(Activity activity) {
        // No loading dialog is shown before the input screen, unlike the Apple and Google helpers;
        // the dialog only appears once doSdkLogin starts.
        Intent intent = new Intent(activity, InheritInputActivity.class);
        activity.startActivityForResult(intent, INHERIT_LOGIN_REQUEST);
    }

    @Override
    public void bind(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == INHERIT_LOGIN_REQUEST) {
            // Success needs INHERIT_RESULT_OK and both extras non-empty; otherwise an OK ends in the
            // failure toast and INHERIT_RESULT_CANCEL in a silent cancel.
            if (InheritInputActivity.INHERIT_RESULT_OK == resultCode) {
                if (data != null) {
                    String code = data.getStringExtra(InheritInputActivity.INHERIT_CODE);
                    String pwd = data.getStringExtra(InheritInputActivity.INHERIT_PWD);
                    if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd)){
                        // currentAccount is set before the server replies, so it holds the entered
                        // credentials even when the login then fails.
                        currentAccount = new InheritAccount(code,pwd);
                        doSdkLogin(activity,currentAccount);
                        return;
                    }else {
                        LogUtils.w("inherit login invalid result!");
                    }
                }
            }

            if (InheritInputActivity.INHERIT_RESULT_CANCEL == resultCode) {
                //auth cancel
                resultErrorMessage(1000001, YYSDKManager.get().getString(R.string.yy_string_auth_cancelled), false);
                return;
            }
            resultErrorMessage(-1, YYSDKManager.get().getString(R.string.yy_string_auth_failed), true);
            return;
        }
    }

    @Override
    public void clearCache(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {
        // Only SDK state is cleared; there is no third-party session to end.
        doSDKLogout();
    }

    @Override
    public void release() {
        context = null;
        currentAccount = null;
    }
}
