/*
 * Logs in or binds with Facebook, reusing a cached access token that is still valid and otherwise
 * opening the Facebook login with the public_profile permission. A single callback, registered in
 * the constructor, receives every login outcome. It cannot see the caller, so _internalLogin first
 * stores the activity and the bind flag in fields for the callback to read. The host must pass
 * onActivityResult through, because the callback only fires once callbackManager processes that
 * result.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.account.FacebookAccount;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookAccountHelper extends BasePlatformHelper<FacebookAccount> {

    /**
     * Created once per helper and set to null by release, which is why onActivityResult checks it
     * first.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private Activity _cachedActivity;
    private boolean _lastIsBind;

    public FacebookAccountHelper(Context context) {
        super(context);
        // The SDK is initialised with the context before LoginManager is used to register the
        // callback.
        FacebookSdk.sdkInitialize(context);
        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Sets currentAccount before the server call, then picks bind or login from the
                // _lastIsBind flag recorded by the most recent _internalLogin.
                FacebookAccount account = new FacebookAccount(result.getAccessToken());
                currentAccount = account;
                if (_lastIsBind) {
                    doSdkBindVisitor(_cachedActivity, account);
                } else {
                    doSdkLogin(_cachedActivity, account);
                }
            }

            @Override
            public void onCancel() {
                // A cancel hides the dialog without a toast; an error toasts the exception's
                // localized message.
                resultErrorMessage(1000001, YYSDKManager.get().getString(R.string.yy_string_auth_cancelled), false);
            }

            @Override
            public void onError(FacebookException error) {
                resultErrorMessage(error, true);
            }
        };
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    @Override
    public void init() {
    }

    FacebookAccount getCacheThirdAccount() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as absent, so login falls back to the interactive flow.
        if (accessToken != null && !accessToken.isExpired()) {
            LogUtils.d(TAG, "fb local auth success.");
            return new FacebookAccount(accessToken);
        }
        return null;
    }

    @Override
    public void login(Activity activity) {
        FacebookAccount cacheAccount = getCacheThirdAccount();
        if (cacheAccount != null) {
            // A cached token goes straight to the server without showing the Facebook dialog.
            doSdkLogin(activity, cacheAccount);
        } else {
            _internalLogin(activity, false);
        }
    }


    @Override
    public void bind(Activity activity) {
        FacebookAccount cacheAccount = getCacheThirdAccount();
        if (cacheAccount != null) {
            doSdkBindVisitor(activity, cacheAccount);
        } else {
            _internalLogin(activity, true);
        }
    }

    @Override
    public void logout(Activity activity) {
        // 退出Facebook
        LoginManager.getInstance().logOut();
        // The Facebook session is cleared before the SDK logout, so the next login finds no cached
        // token.
        doSDKLogout();
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void release() {
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
        callbackManager = null;
        context = null;
        currentAccount = null;
    }

    @Override
    public BaseAccount getThirdAccount() {
        return currentAccount;
    }

    @Override
    public Platform getPlatform() {
        return Platform.FACEBOOK;
    }

    /**
     * Unlike logout, this clears only the Facebook session; currentAccount and the SDK session
     * stay as they are.
     */
    @Override
    public void clearCache(Activity activity) {
        // 退出Facebook
        LoginManager.getInstance().logOut();
    }

    private void _internalLogin(Activity activity, boolean isBind) {
        // Must be stored before logInWithReadPermissions, because the constructor's callback reads
        // these fields when the result arrives.
        _cachedActivity = activity;
        _lastIsBind = isBind;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
}
