/*
 * Adapts a Facebook AccessToken to BaseAccount by reading the user id, token string and expiry
 * from it. A null token counts as expired and yields a null id.
 */
package com.brinotec.sdk.lib.account;

import com.facebook.AccessToken;

public class FacebookAccount extends BaseAccount {
    private AccessToken accessToken;
    private String id;
    private String name;

    public FacebookAccount(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getType() {
        return "facebook";
    }

    @Override
    public String getThirdId() {
        return (accessToken != null) ? accessToken.getUserId() : null;
    }

    @Override
    public String getThirdName() {
        return name;
    }

    @Override
    public String getThirdToken() {
        return (accessToken != null) ? accessToken.getToken() : null;
    }

    @Override
    public boolean isTokenExpired() {
        return accessToken == null || accessToken.isExpired();
    }
}
