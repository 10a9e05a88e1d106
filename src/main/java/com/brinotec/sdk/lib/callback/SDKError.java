/*
 * An error the SDK reports to its host: a code and a message, and for pay results also the
 * billing error code beside the response code (e.g. 800 with 101).
 */
package com.brinotec.sdk.lib.callback;

public class SDKError {
    private final int code;
    private final int errorCode;
    private final String msg;

    private SDKError(int code, int errorCode, String msg) {
        this.code = code;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public static SDKError create(int code, String msg) {
        return new SDKError(code, 0, msg);
    }

    public static SDKError create(int responseCode, int errorCode, String msg) {
        return new SDKError(responseCode, errorCode, msg);
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "SDKError{code=" + code + ", errorCode=" + errorCode + ", msg=" + msg + "}";
    }
}
