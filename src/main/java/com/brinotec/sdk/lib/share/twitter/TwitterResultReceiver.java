/*
 * Receives the tweet composer's outcome (UPLOAD_SUCCESS, UPLOAD_FAILURE, TWEET_COMPOSE_CANCEL),
 * registered in the manifest, and hands each intent to TwitterObserver, which tells the waiting
 * TwitterShareActivity.
 */
package com.brinotec.sdk.lib.share.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TwitterResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TwitterObserver.get().updateValue(intent);
    }
}
