/*
 * The handle AsyncJob.subscribe returns. After unsubscribe the job's callbacks are no longer
 * delivered; isUnSubscribed tells whether that has happened.
 */
package com.brinotec.base.job;

public interface Subscription {
    void unsubscribe();

    boolean isUnSubscribed();
}
