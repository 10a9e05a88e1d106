/*
 * Defines the common account contract. Each subclass reports a type key, a third-party id, name
 * and token, and decides its own expiry. T is an optional payload kept in thirdAccount through the
 * setter.
 */
package com.brinotec.sdk.lib.account;

/**
 * 缺省登录的抽象实现，T是第三方获取的账号信息。
 */
public abstract class BaseAccount<T> {
    protected String TAG = getClass().getSimpleName();

    protected T thirdAccount;

    abstract public String getType();

    abstract public String getThirdId();

    abstract public String getThirdName();

    abstract public String getThirdToken();

    public String getAccessToken() { return ""; }

    abstract public boolean isTokenExpired();

    public void setThirdAccount(T thirdAccount) {
        this.thirdAccount = thirdAccount;
    }

    public T getThirdAccount() {
        return thirdAccount;
    }
}
