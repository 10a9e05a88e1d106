/*
 * An inherit account and its password, as InheritInputActivity fills them in and UserManager
 * keeps the last pair in its preferences as JSON.
 */
package com.brinotec.sdk.lib.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPassword {
    public String account;
    public String password;

    public AccountPassword(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }

    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("account", account).putOpt("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null for empty or malformed JSON.
     */
    public static AccountPassword getFromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            JSONObject json = new JSONObject(jsonString);
            return new AccountPassword(json.optString("account", null), json.optString("password", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
