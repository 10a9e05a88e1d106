/*
 * Holds a password-login account id and password, built directly or from a JSON string with keys
 * "account" and "password". getJsonString turns it back into that form. The third-party token is
 * the Base64 of "id:password", and the account counts as expired when either part is empty.
 */
package com.brinotec.sdk.lib.account;

import android.text.TextUtils;
import android.util.Base64;

import com.brinotec.sdk.lib.ui.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YuyanAccount extends BaseAccount<Void> {
    protected String accountId;
    protected String password;

    public YuyanAccount(String accountId, String password) {
        this.accountId = accountId;
        this.password = password;
    }

    /**
     * Missing keys become empty strings through optString. Malformed JSON is logged and leaves
     * both fields null, which isTokenExpired then reports as expired.
     */
    public YuyanAccount(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            this.accountId = json.optString("account");
            this.password = json.optString("password");

        } catch (Exception e) {
            LogUtils.showStack(TAG, e.toString());
        }
    }

    /**
     * Returns null instead of throwing when building the JSON fails. putOpt skips null values, so
     * a null field is simply left out.
     */
    public String getJsonString() throws JSONException {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("account", this.getAccountId());
            json.putOpt("password", this.getPassword());
            return json.toString();
        } catch (Exception e) {
            LogUtils.showStack(TAG, e.toString());
        }
        return null;
    }

    @Override
    public String getType() {
        return "password";
    }

    @Override
    public String getThirdId() {
        return accountId;
    }

    @Override
    public String getThirdName() {
        return "yy_user_" + (!TextUtils.isEmpty(accountId) ? accountId : "");
    }

    @Override
    public String getThirdToken() {
        return getAccountAndPWDBase64Str();
    }

    @Override
    public boolean isTokenExpired() {
        return TextUtils.isEmpty(accountId) || TextUtils.isEmpty(password);
    }

    public String getPassword() {
        return password;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getBase64Password() {
        return Base64.encodeToString(this.password.getBytes(), Base64.DEFAULT).trim();
    }

    public String getAccountAndPWDBase64Str() {
        // For example, id "abc" and password "xyz" encode the text "abc:xyz". trim drops the
        // trailing newline that DEFAULT appends.
        return Base64.encodeToString((getThirdId() + ":" + getPassword()).getBytes(), Base64.DEFAULT).trim();
    }
}
