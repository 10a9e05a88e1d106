/*
 * Outcome of a Facebook share: posted, cancelled, or failed.
 */
package com.brinotec.sdk.lib.share.facebook;

public interface IFacebookShareCallback {
    void onSuccess();

    void onCancelled();

    void onFailed(Exception e);
}
