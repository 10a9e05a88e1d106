/*
 * Process-wide singleton Observable that broadcasts Twitter composer results to registered
 * observers.
 */
package com.brinotec.sdk.lib.share.twitter;

import java.util.Observable;

public class TwitterObserver extends Observable {


    private static final TwitterObserver instance = new TwitterObserver();

    public static TwitterObserver get(){
        return instance;
    }

    private TwitterObserver() {
    }

    public void updateValue(Object data) {
        synchronized (this) {
            // notifyObservers does nothing unless the changed flag is set, and it clears the flag
            // after notifying.
            setChanged();
            notifyObservers(data);
        }
    }
}
