/*
 * Outcome of a Twitter share: posted, cancelled in the composer, failed, or no Twitter session
 * could be had.
 */
package com.brinotec.sdk.lib.share.twitter;

public interface ITwitterShareCallback {
    void onSuccess();

    void onCancelled();

    void onFailed(Exception e);

    void onAuthFailed();
}
