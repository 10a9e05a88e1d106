/*
 * Entry point of the Facebook share: starts FacebookShareActivity with a link or an image.
 */
package com.brinotec.sdk.lib.share.facebook;

import android.app.Activity;
import android.net.Uri;

public class FacebookShare {
    private static final FacebookShare instance = new FacebookShare();

    public static FacebookShare get() {
        return instance;
    }

    private FacebookShare() {
    }

    public void shareToFaceBook(Activity activity, String url, IFacebookShareCallback callback) {
        FacebookShareActivity.startShare(activity, url, callback);
    }

    public void shareImageToFaceBook(Activity activity, Uri imageUri, IFacebookShareCallback callback) {
        FacebookShareActivity.startShare(activity, imageUri, callback);
    }
}
