/*
 * The outcome of one HTTP call: its status code and the body read as text.
 */
package com.brinotec.base.net;

public class HttpResponse {
    private final int code;
    private final String body;

    private HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public static HttpResponse create(int code, String body) {
        return new HttpResponse(code, body);
    }

    /**
     * True for any 2xx status.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
