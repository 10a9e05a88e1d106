/*
 * Wraps the values handed over by an Apple sign-in as a BaseAccount. The ID token serves as both
 * the third-party id and the token, and only a missing ID token marks the account expired.
 */
package com.brinotec.sdk.lib.account;

public class AppleAccount extends BaseAccount {
    private String code;
    private String idToken;

    public AppleAccount(String code, String idToken) {
        super();
        this.code = code;
        this.idToken = idToken;
    }

    @Override
    public String getType() {
        return "apple";
    }

    @Override
    public String getThirdName() {
        return null;
    }

    @Override
    public String getThirdId() {
        return idToken;
    }

    @Override
    public String getThirdToken() {
        return idToken;
    }

    @Override
    public boolean isTokenExpired() {
        return idToken == null;
    }
}
