/*
 * Represents a guest login identified only by a visitor id, which serves as both the third-party
 * id and the token. The name is fixed and isTokenExpired always returns false.
 */
package com.brinotec.sdk.lib.account;

public class VisitorAccount extends BaseAccount<Void> {
    private String visitorId;
    public VisitorAccount(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    @Override
    public String getType() {
        return "visitor";
    }

    @Override
    public String getThirdId() {
        return visitorId;
    }

    @Override
    public String getThirdName() {
        return "visitor";
    }

    @Override
    public String getThirdToken() {
        return visitorId;
    }

    @Override
    public boolean isTokenExpired() {
        return false;
    }
}
