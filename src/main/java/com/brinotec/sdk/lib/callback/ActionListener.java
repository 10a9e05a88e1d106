/*
 * Answer of one asynchronous SDK step: the value on success, the cause on failure.
 */
package com.brinotec.sdk.lib.callback;

public interface ActionListener<T> {
    void onSuccess(T data);

    void onFail(Throwable e);
}
