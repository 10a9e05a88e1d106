/*
 * Stand-in for Twitter Kit: authorizes a user. authorize starts the authorization screen
 * (AuthStandInActivity) with REQUEST_CODE; onActivityResult turns its result into the active
 * session and callback.success, or callback.failure when the screen gave no token. The pending
 * callback is shared by all clients, as in Twitter Kit, so the client handed the result need not
 * be the one that started the authorization.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;

    private static Callback<TwitterSession> pendingCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pendingCallback = callback;
        activity.startActivityForResult(new Intent(activity, AuthStandInActivity.class), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(AuthStandInActivity.EXTRA_TOKEN)) {
            TwitterAuthToken authToken = new TwitterAuthToken(data.getStringExtra(AuthStandInActivity.EXTRA_TOKEN),
                    data.getStringExtra(AuthStandInActivity.EXTRA_SECRET));
            TwitterSession session = new TwitterSession(authToken, data.getLongExtra(AuthStandInActivity.EXTRA_USER_ID, 0),
                    data.getStringExtra(AuthStandInActivity.EXTRA_USER_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else if (data != null && data.hasExtra(AuthStandInActivity.EXTRA_ERROR)) {
            callback.failure(new TwitterException(data.getStringExtra(AuthStandInActivity.EXTRA_ERROR)));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
