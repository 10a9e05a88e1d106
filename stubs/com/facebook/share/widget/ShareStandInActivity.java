/*
 * Stand-in for the Facebook SDK (login and share): the share screen. It is started with the content
 * to share (EXTRA_CONTENT_URL for a link, EXTRA_IMAGE_URLS for photos), shows nothing and finishes
 * cancelled. The result extra names are those ShareDialog reads, so a test can hand back a share
 * (RESULT_OK, optionally EXTRA_POST_ID) or an error (EXTRA_ERROR, its message).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

public class ShareStandInActivity extends Activity {
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
