/*
 * Runs HttpTask against a loopback HttpServer started fresh for each test and stopped after it.
 * Each test builds a task, then either calls fetchUrl on its runnable directly or runs it as an
 * AsyncJob, and checks the JSON the server echoed back. The base host list is set through
 * HttpHelper.get(), which the relative-URL test changes in place.
 */
package com.brinotec.base.net;

import static com.brinotec.sdk.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinotec.base.bean.JsonBean;
import com.brinotec.base.job.AsyncJob;
import com.brinotec.base.job.Observer;
import com.brinotec.base.job.BaseRetryFunc;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HTTP rules the SDK's server calls rest on, against a local echo server: paths under /bad/
 * answer 500 with a JSON error code, any other path echoes the request.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private HttpServer server;
    private String host;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when host is built, so runs
        // cannot clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JSONObject echo = new JSONObject();
            try {
                // The 100014 sent for /bad/ paths is the value that
                // HttpResponseException.getErrorCode is later expected to read from the body.
                echo.put("code", path.startsWith("/bad/") ? 100014 : 0)
                        .put("method", exchange.getRequestMethod())
                        .put("path", path)
                        .put("query", exchange.getRequestURI().getRawQuery())
                        .put("type", exchange.getRequestHeaders().getFirst("Content-Type"))
                        .put("token", exchange.getRequestHeaders().getFirst("accessToken"))
                        .put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // JSONObject.put declares the checked JSONException, which this handler cannot
                // throw, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
            byte[] bytes = echo.toString().getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count rather than the string's character count, so the
            // declared length matches what is written.
            exchange.sendResponseHeaders(path.startsWith("/bad/") ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The trailing slash lets a path be appended directly, e.g. host + "bad/" followed by
        // "api/x.json" requests /bad/api/x.json.
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Insertion order keeps the encoded output predictable. The tests expect "c", whose value is
     * empty, to be left out of the form encoding, giving "a=1&b=x+y".
     */
    private static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x y");
        params.put("c", "");
        return params;
    }

    private JSONObject fetch(HttpTask task) throws Exception {
        // fetchUrl performs the request on the calling thread, so no scheduler or waiting is
        // involved.
        HttpResponse response = task.buildHttpTaskRunnable().fetchUrl();
        assertTrue(response.isSuccess());
        return new JSONObject(response.getBody());
    }

    @Test
    public void relativeUrlGoesOverTheBaseHostsAndMovesOnAfterANon200() throws Exception {
        HttpHelper.get().setBaseHosts(new String[]{host + "bad/", host + "good/"});
        // The first host answers 500, so the request moves on to the second host, and the echoed
        // path shows which host served it.
        assertEquals("/good/api/x.json", fetch(HttpTask.create("api/x.json").httpParam(params())).getString("path"));

        // The last host's answer is returned whatever its status.
        HttpHelper.get().setBaseHosts(new String[]{host + "bad/"});
        HttpResponse last = HttpTask.create("api/x.json").httpParam(params()).buildHttpTaskRunnable().fetchUrl();
        assertFalse(last.isSuccess());
        HttpResponseException error = new HttpResponseException("error status code", last);
        assertEquals(500, error.getResponseCode());
        assertEquals(100014, error.getErrorCode());
        // The retry decision is false for this 500 response with a server error code, so a job
        // retrying through BaseRetryFunc would not repeat the call.
        assertFalse(new BaseRetryFunc().call(error));

        HttpHelper.get().setBaseHosts(new String[0]);
        try {
            HttpTask.create("api/x.json").httpParam(params()).buildHttpTaskRunnable().fetchUrl();
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // when no failure happens.
            throw new AssertionError("no base hosts must fail");
        } catch (Exception expected) {
            assertEquals("invalid base hosts.", expected.getMessage());
        }
    }

    @Test
    public void postBodiesFollowTheDataFormatAndGetAppendsTheQuery() throws Exception {
        JSONObject form = fetch(HttpTask.create(host + "f").httpParam(params()));
        assertEquals("POST", form.getString("method"));
        assertEquals("a=1&b=x+y", form.getString("body"));
        assertTrue(form.getString("type").startsWith("application/x-www-form-urlencoded"));

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("accessToken", "t-1");
        // Each header map entry is sent as a request header. The echoed "token" proves that
        // accessToken arrived.
        JSONObject json = fetch(HttpTask.create(host + "j").dataFormat(DataFormat.JSON).httpParam(params()).headers(headers));
        assertTrue(json.getString("type").startsWith("application/json"));
        assertEquals("x y", new JSONObject(json.getString("body")).getString("b"));
        assertEquals("t-1", json.getString("token"));

        JSONObject get = fetch(HttpTask.create(host + "g?x=0").method("get").httpParam(params()));
        assertEquals("GET", get.getString("method"));
        // The parameters follow the query already in the URL, joined with &, and a space is
        // encoded as +.
        assertEquals("x=0&a=1&b=x+y", get.getString("query"));

        // With no parameters the request is still a POST, sent with an empty body.
        JSONObject empty = fetch(HttpTask.create(host + "e"));
        assertEquals("POST", empty.getString("method"));
        assertEquals("", empty.getString("body"));

        Map<String, String> text = new LinkedHashMap<>();
        text.put("q", "a&b<c>");
        JSONObject xml = fetch(HttpTask.create(host + "x").dataFormat(DataFormat.XML).httpParam(text));
        // The value's &, < and > come out as entities inside the element named after the key.
        assertTrue(xml.getString("body"), xml.getString("body").contains("<q>a&amp;b&lt;c&gt;</q>"));
    }

    @Test
    public void jobConvertsTheBodyOrReportsTheMissingConverterAndHttpErrors() throws Exception {
        // These slots are filled from the jobs' callbacks, and waitFor polls until all four are
        // set.
        Object[] results = new Object[4];
        HttpTask.create(host + "ok").httpParam(params()).<JsonBean>build().defaultSchedules()
                .doOnNext(bean -> results[0] = bean).subscribe();
        // No registered converter handles String, so the job reports a ConvertException through
        // onError instead of calling onNext.
        HttpTask.create(host + "ok").httpParam(params()).responseClass(String.class).<String>build().defaultSchedules()
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String data) {
                        results[1] = data;
                    }

                    @Override
                    public void onError(Throwable e) {
                        results[1] = e;
                    }
                });
        HttpTask.create(host + "bad/x").httpParam(params()).<JsonBean>build().defaultSchedules()
                .doOnError(e -> results[2] = e).subscribe();
        // An exception thrown by the work itself reaches doOnError in the same way as a failed
        // request.
        AsyncJob.<JsonBean>create(subscriber -> {
            throw new IllegalStateException("work failed");
        }).defaultSchedules().doOnError(e -> results[3] = e).subscribe();
        waitFor(() -> results[0] != null && results[1] != null && results[2] != null && results[3] != null);

        assertEquals("/ok", ((JsonBean) results[0]).get("path"));
        assertTrue(results[1] instanceof ConvertException);
        assertEquals(100014, ((HttpResponseException) results[2]).getErrorCode());
        assertEquals("work failed", ((Throwable) results[3]).getMessage());
    }
}
