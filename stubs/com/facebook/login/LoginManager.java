/*
 * Stand-in for the Facebook SDK (login and share): starts the login screen (LoginStandInActivity)
 * and turns its result, handed over through a CallbackManager, into the current access token and
 * profile and a call of the registered callback: onError for a result with an error, onSuccess for
 * RESULT_OK with a token, onCancel otherwise.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, LoginStandInActivity.class), CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(LoginStandInActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(LoginStandInActivity.EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(LoginStandInActivity.EXTRA_TOKEN)) {
                    String userId = data.getStringExtra(LoginStandInActivity.EXTRA_USER_ID);
                    AccessToken accessToken = new AccessToken(data.getStringExtra(LoginStandInActivity.EXTRA_TOKEN), userId,
                            data.getLongExtra(LoginStandInActivity.EXTRA_EXPIRES_AT, Long.MAX_VALUE));
                    AccessToken.setCurrentAccessToken(accessToken);
                    Profile.setCurrentProfile(new Profile(userId));
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterCallback(CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
