/*
 * A callback that receives two values and returns nothing, e.g. a success flag and an error.
 */
package com.brinotec.base.job;

public interface Action2<T1, T2> {
    void call(T1 t1, T2 t2);
}
