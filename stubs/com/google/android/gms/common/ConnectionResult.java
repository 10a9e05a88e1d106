/*
 * Stand-in for Google Play services: the availability code that means Play services are usable.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
