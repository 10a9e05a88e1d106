/*
 * Stand-in for the Facebook SDK (login and share): the login screen. It shows nothing and finishes
 * cancelled. The extra names are those LoginManager reads from a result, so a test can hand back a
 * login (RESULT_OK with EXTRA_TOKEN, EXTRA_USER_ID and optionally EXTRA_EXPIRES_AT, a time in ms;
 * without it the token does not expire) or an error (EXTRA_ERROR, its message).
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

public class LoginStandInActivity extends Activity {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_AT = "expires_at";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
