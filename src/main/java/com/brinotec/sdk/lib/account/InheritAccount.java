/*
 * Carries an account id and password passed in from the game side. It reuses YuyanAccount's
 * storage, JSON form and Base64 token, but reports type "inherit" and its own name prefix.
 */
package com.brinotec.sdk.lib.account;

import android.text.TextUtils;

/**
 * 游戏方登录用户信息继承过来
 */
public class InheritAccount extends YuyanAccount {

    public InheritAccount(String accountId, String password) {
        super(accountId, password);
    }

    public InheritAccount(String jsonString) {
        super(jsonString);
    }

    @Override
    public String getType() {
        return "inherit";
    }

    @Override
    public String getThirdName() {
        return "inherit_user_" + (!TextUtils.isEmpty(accountId) ? accountId : "");
    }
}
