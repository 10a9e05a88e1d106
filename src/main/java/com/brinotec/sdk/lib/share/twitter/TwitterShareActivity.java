/*
 * Transparent helper activity that runs a Twitter share and reports its outcome. A static
 * startShare launches it and records the content, optional image URI, callback and share type in
 * static fields. onCreate subscribes to the TwitterObserver singleton and dispatches on the type
 * to the text or image share method. Results arrive through update as Intents whose action names
 * an upload success, an upload failure or a compose cancel, each mapped to the matching callback.
 */
package com.brinotec.sdk.lib.share.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.Observable;
import java.util.Observer;

public class TwitterShareActivity extends Activity implements Observer {
    private static ITwitterShareCallback mIShareCallback;
    private static Uri mImgUri;
    private static String mContent;
    public static final int SHARE_TYPE_CONTENT = 0;
    public static final int SHARE_TYPE_IMAGE = 1;
    /**
     * Defaults to SHARE_TYPE_CONTENT. Each startShare overwrites it, so it alone decides whether a
     * leftover mImgUri from an earlier image share is used.
     */
    private static int shareType = SHARE_TYPE_CONTENT;
    private final TwitterAuthClient authClient = new TwitterAuthClient();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
        // A share that ends without a composer result (bad parameters, failed authorization) must
        // stop observing too, or it would report the next share's result again.
        TwitterObserver.get().deleteObserver(this);
    }

    public static void startShare(Activity activity,String content,ITwitterShareCallback iShareCallback){
        Intent intent = new Intent();
        intent.setClass(activity,TwitterShareActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
        mIShareCallback=iShareCallback;
        mContent = content;
        shareType = SHARE_TYPE_CONTENT;
    }
    
    public static void startShare(Activity activity,String content,Uri imgUri,ITwitterShareCallback iShareCallback){
        Intent intent = new Intent();
        intent.setClass(activity,TwitterShareActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
        mIShareCallback=iShareCallback;
        mImgUri = imgUri;
        mContent = content;
        shareType = SHARE_TYPE_IMAGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration comes before the share call so this instance can receive the result
        // notification; update removes it again.
        TwitterObserver.get().addObserver(this);
        switch (shareType){
            case SHARE_TYPE_CONTENT:
                shareTwitterContent(this,mContent,mIShareCallback);
                break;
            case SHARE_TYPE_IMAGE:
                shareTwitterImage(this,mImgUri,mContent,mIShareCallback);
                break;
                // Any other type starts no share.
                default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    public void shareTwitterImage(Activity activity, Uri imgUri, String content,
                                  ITwitterShareCallback iShareCallback) {
        try {
            checkParams(activity, imgUri, content, iShareCallback);
        } catch (IllegalArgumentException e) {
            iShareCallback.onFailed(e);
            finish();
            return;
        }
        compose(activity, content, imgUri, iShareCallback);
    }

    private void checkParams(Activity activity, Uri imgUri, String content, ITwitterShareCallback iShareCallback) {
        checkParams(activity, content, iShareCallback);
        if (imgUri == null) {
            throw new IllegalArgumentException("no image uri");
        }
    }

    public void shareTwitterContent(Activity activity, String content,
                                    ITwitterShareCallback iShareCallback) {
        try {
            checkParams(activity, content, iShareCallback);
        } catch (IllegalArgumentException e) {
            iShareCallback.onFailed(e);
            finish();
            return;
        }
        compose(activity, content, null, iShareCallback);
    }

    private void checkParams(Activity activity, String content, ITwitterShareCallback iShareCallback) {
        if (activity == null || TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("no activity or content");
        }
    }

    /**
     * Opens the composer with the active session; without one, authorizes first and composes when
     * that succeeds. The composer's outcome comes back through update.
     */
    private void compose(final Activity activity, final String content, final Uri imgUri,
                         final ITwitterShareCallback iShareCallback) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            activity.startActivity(new ComposerActivity.Builder(activity).session(session).text(content).image(imgUri).createIntent());
            return;
        }
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                compose(activity, content, imgUri, iShareCallback);
            }

            @Override
            public void failure(TwitterException exception) {
                iShareCallback.onAuthFailed();
                finish();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            // A non-Intent value throws ClassCastException and a null value throws
            // NullPointerException on getAction; both are caught below and reported as a failure.
            Intent intent = (Intent) data;
            // For example, the UPLOAD_FAILURE action leads to onFailed with an Exception whose
            // message is "upload_failure". Callbacks run only when one was supplied.
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                if (mIShareCallback != null) {
                    mIShareCallback.onSuccess();
                    finish();
                }
            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                if (mIShareCallback != null) {
                    mIShareCallback.onFailed(new Exception("upload_failure"));
                    finish();
                }
            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                if (mIShareCallback != null) {
                    mIShareCallback.onCancelled();
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mIShareCallback != null) {
                mIShareCallback.onFailed(e);
                finish();
            }
        }
        // Runs for every notification, including unrecognised actions, so the activity always
        // closes and stops observing, and a finished instance is never notified again.
        finish();
        TwitterObserver.get().deleteObserver(TwitterShareActivity.this);
    }
}
