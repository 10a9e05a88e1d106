/*
 * Reads identity from the GoogleSignInAccount stored through setThirdAccount: the id, display name
 * and ID token, plus the server auth code as the access token. Until that setter runs, the id,
 * name and token are null and the account reports expired.
 */
package com.brinotec.sdk.lib.account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAccount extends BaseAccount<GoogleSignInAccount> {

    @Override
    public String getType() {
        return "google";
    }

    @Override
    public String getThirdId() {
        return thirdAccount != null ? thirdAccount.getId() : null;
    }

    @Override
    public String getThirdName() {
        return thirdAccount != null ? thirdAccount.getDisplayName() : null;
    }

    @Override
    public String getThirdToken() {
        return thirdAccount != null ? thirdAccount.getIdToken() : null;
    }

    @Override
    public String getAccessToken() {
        return thirdAccount != null ? thirdAccount.getServerAuthCode() : null;
    }

    @Override
    public boolean isTokenExpired() {
        return thirdAccount == null || thirdAccount.isExpired();
    }
}
