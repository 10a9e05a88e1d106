/*
 * A failure inside the SDK that carries the SDKError to report, e.g. a server code other than 0.
 */
package com.brinotec.sdk.lib.callback;

public class SDKException extends Exception {
    private final SDKError error;

    public SDKException(int code, String msg) {
        super(msg);
        this.error = SDKError.create(code, msg);
    }

    public SDKError getError() {
        return error;
    }
}
