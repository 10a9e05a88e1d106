/*
 * A callback that receives one value and returns nothing. AsyncJob uses it for doOnNext, doOnError
 * and the work itself (OnSubscribe), and callers use it as a plain one-argument listener.
 */
package com.brinotec.base.job;

public interface Action<T> {
    void call(T t);
}
