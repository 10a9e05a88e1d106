/*
 * Raised for a response whose HTTP status is not successful. It keeps the response, so callers can
 * read the HTTP status (getResponseCode) and the server's own error code, the "code" field of the
 * JSON body (getErrorCode).
 */
package com.brinotec.base.net;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseException extends Exception {
    private final HttpResponse response;

    public HttpResponseException(String message, HttpResponse response) {
        super(message);
        this.response = response;
    }

    public int getResponseCode() {
        return response.getCode();
    }

    /**
     * The body's "code", e.g. {"code":100014,"message":"..."} gives 100014. A body that is empty,
     * not a JSON object or has no integer "code" gives -1.
     */
    public int getErrorCode() {
        String body = response.getBody();
        if (body == null || body.isEmpty()) {
            return -1;
        }
        try {
            return new JSONObject(body).optInt("code", -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}
