/*
 * Stand-in for the Facebook SDK (login and share): the error a login or share reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
