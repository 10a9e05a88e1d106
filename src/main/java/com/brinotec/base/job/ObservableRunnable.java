/*
 * A Runnable that reports its outcome to the Observer it was created with. Subclasses implement
 * run and call the observer's onNext or onError.
 */
package com.brinotec.base.job;

public abstract class ObservableRunnable<T> implements Runnable {
    protected Observer<T> observer;

    public ObservableRunnable(Observer<T> observer) {
        this.observer = observer;
    }
}
