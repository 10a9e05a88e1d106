/*
 * Entry point of the Twitter share: starts TwitterShareActivity with the text, and the image for
 * an image share.
 */
package com.brinotec.sdk.lib.share.twitter;

import android.app.Activity;
import android.net.Uri;

public class TwitterShare {
    private static final TwitterShare instance = new TwitterShare();

    public static TwitterShare get() {
        return instance;
    }

    private TwitterShare() {
    }

    public void shareTwitterContent(Activity activity, String content, ITwitterShareCallback callback) {
        TwitterShareActivity.startShare(activity, content, callback);
    }

    public void shareTwitterImage(Activity activity, String content, Uri imgUri, ITwitterShareCallback callback) {
        TwitterShareActivity.startShare(activity, content, imgUri, callback);
    }
}
