/*
 * Stand-in for Twitter Kit: the authorization screen. It shows nothing and finishes cancelled. The
 * extra names are those TwitterAuthClient reads from a result, so a test can hand back an
 * authorization (RESULT_OK with EXTRA_TOKEN, EXTRA_SECRET, EXTRA_USER_ID as a long and
 * EXTRA_USER_NAME) or an error (EXTRA_ERROR, its message).
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

public class AuthStandInActivity extends Activity {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
