/*
 * A function of two values, e.g. the WebView URL-override decision (view and URL to Boolean).
 */
package com.brinotec.base.job;

public interface Func2<T1, T2, R> {
    R call(T1 t1, T2 t2);
}
