/*
 * A function of one value, e.g. AsyncJob's retry decision (Throwable to Boolean) and its error
 * fallback (Throwable to a result).
 */
package com.brinotec.base.job;

public interface Func<T, R> {
    R call(T t);
}
