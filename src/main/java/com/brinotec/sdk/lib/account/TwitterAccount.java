/*
 * Adapts a Twitter session to BaseAccount: the user id and name of the session, and its auth token
 * as the token the SDK server checks.
 */
package com.brinotec.sdk.lib.account;

import com.brinotec.sdk.lib.api.User;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAccount extends BaseAccount<TwitterSession> {

    public TwitterAccount(TwitterSession session) {
        this.thirdAccount = session;
    }

    @Override
    public String getType() {
        return User.GRANT_TWITTER;
    }

    @Override
    public String getThirdId() {
        return thirdAccount != null ? String.valueOf(thirdAccount.getUserId()) : null;
    }

    @Override
    public String getThirdName() {
        return thirdAccount != null ? thirdAccount.getUserName() : null;
    }

    @Override
    public String getThirdToken() {
        return thirdAccount != null ? thirdAccount.getAuthToken().token : null;
    }

    @Override
    public boolean isTokenExpired() {
        return thirdAccount == null;
    }
}
