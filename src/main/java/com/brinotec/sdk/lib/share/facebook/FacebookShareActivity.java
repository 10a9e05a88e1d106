/*
 * Transparent helper activity that shares a photo or a link to Facebook, logging the user in first
 * when needed. A static startShare launches the activity, then stores the content and callback in
 * static fields that onCreate and share read later. startActivity only queues the launch, so those
 * fields are set before onCreate runs on the main thread. onCreate registers a login callback on a
 * CallbackManager, then either shares at once when a valid token and profile exist, or starts a
 * login. Every outcome finishes the activity and reports success, cancel or failure to the stored
 * callback.
 */
package com.brinotec.sdk.lib.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookShareActivity extends Activity {

    private CallbackManager callbackManager;

    /**
     * Static, so a second startShare before the first share ends replaces both the callback and
     * the content.
     */
    private static IFacebookShareCallback mShareCallback;

    private ShareDialog shareDialog;
    private static ShareContent shareContent;

    public static void startShare(Activity activity, Uri imageUrl, IFacebookShareCallback
            callback) {
        Intent intent = new Intent();
        intent.setClass(activity, FacebookShareActivity.class);
        activity.startActivity(intent);
        // Zero animations make the switch to this helper activity invisible to the user.
        activity.overridePendingTransition(0, 0);

        SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(imageUrl).build();
        shareContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        mShareCallback = callback;
    }

    public static void startShare(Activity activity, String contentUrl, IFacebookShareCallback
            callback) {
        Intent intent = new Intent();
        intent.setClass(activity, FacebookShareActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

        shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();
        mShareCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a successful login the share proceeds with the content stored by
                // startShare.
                share();
            }

            @Override
            public void onCancel() {
                finish();
                mShareCallback.onCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
                mShareCallback.onFailed(error);
            }
        });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        // Both a live token and a loaded profile are required; an expired token or a missing
        // profile sends the user through login first.
        if (accessToken != null && !accessToken.isExpired() && profile != null) {
            share();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation to match the unanimated launch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither the login callback nor the share dialog callback
        // registered on callbackManager would ever fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void share() {
        // The dialog registers on the same callbackManager as the login, so the single
        // onActivityResult route serves both.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                finish();
                mShareCallback.onSuccess();
            }

            @Override
            public void onCancel() {
                finish();
                mShareCallback.onCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
                mShareCallback.onFailed(error);
            }
        });

        // AUTOMATIC lets the Facebook SDK choose whichever share mode is available on the device.
        shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
    }


}
