/*
 * Performs one blocking HTTP call from fixed settings, trying one or more candidate URLs. fetchUrl
 * expands a relative URL against the HttpHelper base hosts and builds a per-request client from
 * the shared template with this request's timeouts. It encodes parameters into the query string
 * for GET or the body for POST. It returns the status code and body text as an HttpResponse, and
 * debug builds log the request and each response.
 */
package com.brinotec.base.net;

import android.util.Log;

import com.brinotec.sdk.lib.BuildConfig;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpTaskRunnable implements Runnable {
    private String url;
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private String method;
    private Map<String, String> httpParam;
    private Map<String, String> headers;
    private DataFormat dataFormat = DataFormat.FORM;


    public HttpTaskRunnable(
            String url
            , int connectTimeout
            , int readTimeout
            , int writeTimeout
            , String method
            , Map<String, String> httpParam
            , Map<String, String> headers
            , DataFormat dataFormat
    ) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.method = method;
        this.httpParam = httpParam;
        this.headers = headers;
        this.dataFormat = dataFormat;
    }

    private void print(String data) {
        // Logs nothing outside debug builds. A null argument logs a request summary with
        // parameters and headers as JSON; any other value is logged as given.
        if(!BuildConfig.DEBUG)return;
        if (data != null) {
            Log.d("http", data);
            return;
        }
        Log.w("http", "\n\n-----------------------------------\nurl: " + url + "\nmethod: " +
                method + "\nparams: " + (httpParam == null ? "" : new JSONObject(httpParam)) + "\nheaders:" +
                (headers == null ? "" : new JSONObject(headers)) + "\n-----------------------------------");
    }

    /**
     * header replaces any earlier value with the same name, so each map key yields exactly one
     * header.
     */
    private Request.Builder fillHeaders(Request.Builder builder) {
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        return builder;
    }

    public HttpResponse fetchUrl() throws Exception {
        print(null);
        String[] urls;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            urls = new String[]{url};
        } else {
            List<String> baseHosts = HttpHelper.get().getBaseHosts();
            // A relative URL with no base hosts fails before any network call.
            if (baseHosts == null || baseHosts.size() <= 0) {
                throw new Exception("invalid base hosts.");
            }
            urls = new String[baseHosts.size()];
            for (int i = 0; i < baseHosts.size(); i++) {
                urls[i] = baseHosts.get(i) + url;
            }
        }
        // Try each candidate URL; the last one is returned whatever its status code
        for (int i = 0; i < urls.length; i++) {
            String requestUrl = urls[i];
            // A new client per attempt carries this request's timeouts while sharing the
            // template's connection pool.
            OkHttpClient client = HttpHelper.get().newHttpClientBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();
            Response response;
            // The method is compared case-insensitively; anything other than GET or POST throws.
            if (HttpHelper.GET.equalsIgnoreCase(method)) {
                if (httpParam != null && httpParam.size() > 0) {
                    String data = HttpHelper.get().getFormatData(dataFormat,httpParam);
                    // Uses '&' when the URL already has a query. Example: "/q?x=1" plus "a=2"
                    // becomes "/q?x=1&a=2". The appended text comes from getFormatData, so it is a
                    // query string only for the FORM format.
                    if (requestUrl.lastIndexOf("?") >= 0) {
                        requestUrl = requestUrl + "&" + data;
                    } else {
                        requestUrl = requestUrl + "?" + data;
                    }
                }

                response = client.newCall(fillHeaders(new Request.Builder().url(requestUrl).get()).build()).execute();

            } else if (HttpHelper.POST.equalsIgnoreCase(method)) {
                // A POST needs a body, so no parameters send an empty one.
                RequestBody requestBody = RequestBody.create(HttpHelper.get().getMediaType(dataFormat), "");
                if (httpParam != null && httpParam.size() > 0) {
                    String data = HttpHelper.get().getFormatData(dataFormat,httpParam);
                    MediaType mediaType = HttpHelper.get().getMediaType(dataFormat);
                    requestBody = RequestBody.create(mediaType, data);
                }

                response = client.newCall(fillHeaders(new Request.Builder().url(requestUrl).post(requestBody)).build()).execute();
            } else {
                throw new Exception("unsupported method:" + method);
            }
            int responseCode = response.code();
            print(response.toString());
            // Only a status of exactly 200 stops early. An exception thrown while calling a host
            // ends the whole fetch without trying the next one.
            if (responseCode == HttpURLConnection.HTTP_OK || i >= urls.length - 1) {
                // The body is read fully into a string here, on the calling thread.
                return HttpResponse.create(responseCode, response.body().string());
            }

        }

        throw new Exception("invalid logic exception.");
    }

    @Override
    public void run() {
    }

    private void doCallback(final Runnable callback) {
        callback.run();
    }
}
