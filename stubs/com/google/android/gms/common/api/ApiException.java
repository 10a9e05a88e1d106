/*
 * Stand-in for Google Play services: a failed call's exception carrying its status code. As in
 * Play services, the message is the code followed by ": " (the status message, empty here), e.g.
 * "12501: ".
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
