/*
 * Stand-in for Google Sign-In: the sign-in screen. It shows nothing and finishes cancelled. The
 * extra names are those GoogleSignIn reads from a result, so a test can hand back a signed-in
 * account (EXTRA_ID, EXTRA_DISPLAY_NAME, EXTRA_ID_TOKEN, EXTRA_SERVER_AUTH_CODE) or a failure
 * (EXTRA_STATUS, an int status code).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";
    public static final String EXTRA_STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
