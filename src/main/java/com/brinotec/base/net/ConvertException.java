/*
 * Raised when a response body cannot be turned into the requested type, e.g. when no converter
 * handles it. BaseRetryFunc never retries it.
 */
package com.brinotec.base.net;

public class ConvertException extends Exception {
    public ConvertException(String message) {
        super(message);
    }
}
