/*
 * Stand-in for the Facebook SDK (login and share): the share dialog. show starts the share screen
 * (ShareStandInActivity) with the content; its result, handed over through the CallbackManager
 * the callback was registered on, calls onError for a result with an error, onSuccess for
 * RESULT_OK and onCancel otherwise.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(ShareStandInActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(ShareStandInActivity.EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra(ShareStandInActivity.EXTRA_POST_ID) : null));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The mode argument is ignored in this stub, unlike the Facebook SDK, where the mode picks how
     * the share dialog is shown.
     */
    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent(activity, ShareStandInActivity.class);
        if (content instanceof ShareLinkContent) {
            intent.putExtra(ShareStandInActivity.EXTRA_CONTENT_URL, ((ShareLinkContent) content).getContentUrl());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Uri> imageUrls = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                imageUrls.add(photo.getImageUrl());
            }
            intent.putParcelableArrayListExtra(ShareStandInActivity.EXTRA_IMAGE_URLS, imageUrls);
        }
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }

    /**
     * This stub has only AUTOMATIC, while the Facebook SDK's Mode also has NATIVE, WEB and FEED.
     */
    public enum Mode {
        AUTOMATIC
    }
}
