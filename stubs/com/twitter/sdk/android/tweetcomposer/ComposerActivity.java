/*
 * Stand-in for Twitter Kit: the tweet composer. Its Builder makes the intent that opens it, with
 * the session's user id, the text and the image as extras. The stand-in composer shows nothing: it
 * closes as a user cancelling would, sending the TWEET_COMPOSE_CANCEL broadcast to this app (a
 * posted tweet would send UPLOAD_SUCCESS or UPLOAD_FAILURE instead).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent(TWEET_COMPOSE_CANCEL).setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_IMAGE_URI, image);
        }
    }
}
