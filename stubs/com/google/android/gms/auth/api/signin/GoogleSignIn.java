/*
 * Stand-in for Google Sign-In: makes the client and reads the sign-in screen's result. A result
 * intent carrying SignInStandInActivity.EXTRA_ID gives a successful task with the account; any
 * other result (none at all when the screen was cancelled) gives a failed task whose ApiException
 * carries the EXTRA_STATUS code, 12501 (sign-in cancelled) when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(SignInStandInActivity.EXTRA_ID)) {
            return Tasks.forResult(new GoogleSignInAccount(
                    data.getStringExtra(SignInStandInActivity.EXTRA_ID),
                    data.getStringExtra(SignInStandInActivity.EXTRA_DISPLAY_NAME),
                    data.getStringExtra(SignInStandInActivity.EXTRA_ID_TOKEN),
                    data.getStringExtra(SignInStandInActivity.EXTRA_SERVER_AUTH_CODE)));
        }
        int status = data != null ? data.getIntExtra(SignInStandInActivity.EXTRA_STATUS, SIGN_IN_CANCELLED) : SIGN_IN_CANCELLED;
        return Tasks.forException(new ApiException(status));
    }
}
