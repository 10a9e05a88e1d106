/*
 * Twitter account helper built on BasePlatformHelper. Login and bind first try a cached Twitter
 * account and hand it straight to the base class's SDK login or visitor-bind step. Without a
 * cached account they go to the internal login path, with a flag choosing login or bind.
 * Construction requires the consumer key and secret string resources. Logout delegates to the base
 * SDK logout, and release drops the current account and the context.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.account.TwitterAccount;
import com.brinotec.sdk.lib.util.ResourceUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterAccountHelper extends BasePlatformHelper<TwitterAccount> {

    private final TwitterAuthClient authClient = new TwitterAuthClient();

    public TwitterAccountHelper(Context context) {
        super(context);
        // Resource ids are resolved by name through ResourceUtil, so both strings must exist in
        // the host app's resources.
        String consumerKey = context.getString(ResourceUtil.getStringId(context, "consumer_key"));
        String consumerSecret = context.getString(ResourceUtil.getStringId(context, "consumer_secret"));

        // Construction fails with a RuntimeException here rather than producing a helper with no
        // credentials.
        if (consumerKey == null || consumerSecret == null) {
            throw new RuntimeException("init TwitterAccountHelper error. no consumer_key or consumer_secret");
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void login(Activity activity) {
        // A cached account skips the interactive step and goes straight to the SDK login.
        TwitterAccount cache = getCacheThirdAccount();
        if (cache != null) {
            doSdkLogin(activity, cache);
        } else {
            _internalLogin(activity, false);
        }
    }

    @Override
    public void bind(Activity activity) {
        TwitterAccount cache = getCacheThirdAccount();
        if (cache != null) {
            doSdkBindVisitor(activity, cache);
        } else {
            // Passing true tells the internal path to finish with a bind instead of a login.
            _internalLogin(activity, true);
        }
    }

    @Override
    public void logout(Activity activity) {
        doSDKLogout();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards to the base class so its own result handling still runs.
        super.onActivityResult(activity, requestCode, resultCode, data);
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        // After release the helper has no context, so it must not be used for another login.
        currentAccount = null;
        context = null;
    }

    @Override
    public Platform getPlatform() {
        return Platform.TWITTER;
    }

    @Override
    public BaseAccount getThirdAccount() {
        return currentAccount;
    }

    @Override
    public void clearCache(Activity activity) {
    }

    TwitterAccount getCacheThirdAccount() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return session != null ? new TwitterAccount(session) : null;
    }

    private void _internalLogin(final Activity activity, final boolean isBind) {
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAccount account = new TwitterAccount(result.data);
                if (isBind) {
                    doSdkBindVisitor(activity, account);
                } else {
                    doSdkLogin(activity, account);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                resultErrorMessage(exception, true);
            }
        });
    }
}
