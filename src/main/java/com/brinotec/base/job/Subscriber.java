/*
 * An Observer that is also its own Subscription: it holds the unsubscribed flag that AsyncJob
 * checks before delivering each callback. Subclasses supply onNext and onError.
 */
package com.brinotec.base.job;

public abstract class Subscriber<T> implements Observer<T>, Subscription {
    /**
     * Written by whichever thread unsubscribes and read by the threads delivering callbacks.
     */
    private volatile boolean unSubscribed;

    @Override
    public void unsubscribe() {
        unSubscribed = true;
    }

    @Override
    public boolean isUnSubscribed() {
        return unSubscribed;
    }
}
