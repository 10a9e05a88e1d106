/*
 * Stand-in for the Facebook SDK (login and share): SDK start-up. The stand-in keeps no settings,
 * so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
