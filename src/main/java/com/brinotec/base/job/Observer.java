/*
 * Receives the outcome of a job or request: onNext with a result, or onError with the failure.
 */
package com.brinotec.base.job;

public interface Observer<T> {
    void onNext(T data);

    void onError(Throwable throwable);
}
