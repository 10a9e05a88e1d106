/*
 * Holds one account's identity and tokens, with expiry checks and JSON conversion for local
 * storage. Two key sets exist. Api.fillUser reads the server's keys (id, account, expires_at)
 * through the setters. The String constructor and getJsonObject use a separate storage set
 * (user_id, user_account, access_expires_at), which UserManager persists. Expiry checks compare
 * TimeUtil.getServerNowTimestamp against the stored deadline minus a safety margin. makeExpired
 * zeroes both deadlines so both checks fail.
 */
package com.brinotec.sdk.lib.api;

import android.text.TextUtils;

import com.brinotec.sdk.lib.platform.Platform;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Cloneable {
    public static final String GRANT_VISITOR = "visitor";
    public static final String GRANT_YY = "password";
    public static final String GRANT_FACEBOOK = "facebook";
    public static final String GRANT_GOOGLE = "google";
    public static final String GRANT_TWITTER = "twitter";
    public static final String GRANT_APPLE = "apple";
    public static final String GRANT_INHERIT = "inherit";
    public static final String GRANT_REFRESH = "refresh_token";
    /**
     * Five minutes in milliseconds (1000 * 60 * 5 = 300000); isExpired treats the access token as
     * expired this long before its deadline.
     */
    private static long ExpiredOffset = 1000 * 60 * 5;
    /**
     * One hour in milliseconds (3600000), the equivalent early margin for the refresh token in
     * isRefreshExpired.
     */
    private static long RefreshExpiredOffset = 1000 * 60 * 60;
    private static final String TAG = "User";

    private String id;
    private String account;
    private String grantType;
    private String accessToken;
    private String refreshToken;
    private long expires;
    private long refreshExpires;
    private int state;

    public User() {
    }

    public User(User user) {
        this.fillUser(user);
    }

    /**
     * Reads the storage key set. Missing keys become "" for strings and 0 for numbers, so a record
     * without expiry times always counts as expired. Malformed JSON is logged and leaves every
     * field at its default (null or 0) instead of throwing.
     */
    public User(String jsonString) {
        try {
            JSONObject jsonUser = new JSONObject(jsonString);
            this.id = jsonUser.optString("user_id");
            this.account = jsonUser.optString("user_account");
            this.grantType = jsonUser.optString("user_type");
            this.accessToken = jsonUser.optString("access_token");
            this.refreshToken = jsonUser.optString("refresh_token");
            this.expires = jsonUser.optLong("access_expires_at");
            this.refreshExpires = jsonUser.optLong("refresh_expires_at");
            this.state = jsonUser.optInt("user_state");
        } catch (Exception e) {
            LogUtils.showStack(TAG, e.toString());
        }
    }

    /**
     * putOpt skips null values, so a null field is left out and reads back as "" through the
     * String constructor. The result is null only if a JSONException is thrown.
     */
    public JSONObject getJsonObject() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.putOpt("user_id", this.id)
                    .putOpt("user_account", this.account)
                    .putOpt("user_type", this.grantType)
                    .putOpt("access_token", this.accessToken)
                    .putOpt("refresh_token", this.refreshToken)
                    .putOpt("access_expires_at", this.expires)
                    .putOpt("refresh_expires_at", this.refreshExpires)
                    .putOpt("user_state", this.state);
        } catch (JSONException e) {
            LogUtils.showStack(TAG, e.toString());
        }
        return json;
    }

    public String getJsonString() {
        JSONObject json = getJsonObject();
        return json != null ? json.toString() : null;
    }

    /**
     * Copies all eight fields from another instance. UserManager uses this to update lastLoginUser
     * in place, so code that already holds that object sees the new values.
     */
    public void fillUser(User user) {
        this.id = user.id;
        this.account = user.account;
        this.grantType = user.grantType;
        this.accessToken = user.accessToken;
        this.refreshToken = user.refreshToken;
        this.expires = user.expires;
        this.refreshExpires = user.refreshExpires;
        this.state = user.state;
    }

    /**
     * Builds the copy through the copy constructor instead of super.clone, so no
     * CloneNotSupportedException path exists.
     */
    @Override
    public User clone() {
        return new User(this);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getGrantType() {
        return this.grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    /**
     * Returns null for an empty, refresh or unrecognised grant type, following
     * UserManager.grantTypeToPlatform.
     */
    public Platform getPlatform() {
        return UserManager.grantTypeToPlatform(grantType);
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpires() {
        return this.expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public long getRefreshExpires() {
        return this.refreshExpires;
    }

    public void setRefreshExpires(long refreshExpires) {
        this.refreshExpires = refreshExpires;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Both tokens must be non-empty even though only the access deadline is checked here.
     */
    public boolean isValidToken() {
        return !TextUtils.isEmpty(this.accessToken)
                && !TextUtils.isEmpty(this.refreshToken)
                && !this.isExpired();
    }

    /**
     * A deadline of 0 or less is always expired, as after makeExpired. Example: with expires =
     * 1000000000, the token counts as expired once server time reaches 999700000, five minutes
     * early.
     */
    public boolean isExpired() {
        return this.expires <= 0
                || TimeUtil.getServerNowTimestamp() >= this.expires - ExpiredOffset;
    }

    /**
     * Requires both tokens like isValidToken, but judges the refresh deadline with its one-hour
     * margin. checkAccessTokenAsync uses this to decide whether a refresh login can be tried.
     */
    public boolean isValidRefreshToken() {
        return !TextUtils.isEmpty(this.accessToken)
                && !TextUtils.isEmpty(this.refreshToken)
                && !this.isRefreshExpired();
    }

    public boolean isRefreshExpired() {
        return this.refreshExpires <= 0
                || TimeUtil.getServerNowTimestamp() >= this.refreshExpires - RefreshExpiredOffset;
    }

    /**
     * Returns true only if at least one deadline actually changed, which lets
     * UserManager.makeCurUserExpired skip rewriting storage when the user is already expired.
     */
    public boolean makeExpired() {
        boolean ret = false;
        if (this.expires != 0) {
            this.setExpires(0);
            ret = true;
        }
        if (this.refreshExpires != 0) {
            this.setRefreshExpires(0);
            ret = true;
        }
        return ret;
    }


    /**
     * Returns the storage-format JSON string, or null when getJsonObject could not build it.
     */
    @Override
    public String toString() {
        return getJsonString();
    }
}
