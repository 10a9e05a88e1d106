/*
 * Describes one HTTP request fluently and offers two ways to run it. Setters fill in the URL,
 * method, parameters, headers, encoding and the class the response body should become.
 * buildHttpTaskRunnable fills in defaults, applies the shared parameter interceptor and copies the
 * settings into an HttpTaskRunnable. start runs that work on the HttpHelper pool and reports to an
 * Observer, while build wraps the same work in an AsyncJob that runs it when subscribed.
 */
package com.brinotec.base.net;

import com.brinotec.base.bean.JsonBean;
import com.brinotec.base.job.AsyncJob;
import com.brinotec.base.job.ObservableRunnable;
import com.brinotec.base.job.Observer;
import com.brinotec.base.job.Subscriber;

import java.util.HashMap;
import java.util.Map;

public class HttpTask {
    private String url;
    private int connectionTimeout;
    private int readTimeout;
    private int writeTimeout;
    private String method;
    private Map<String, String> httpParam;
    private Map<String, String> headers;
    private DataFormat dataFormat;
    /**
     * Defaults to JsonBean, so without a call to responseClass the body is wrapped by the JSON
     * bean converter.
     */
    private Class responseClass;
    /**
     * True by default; setting it to false keeps the global parameter interceptor away from this
     * task's parameters.
     */
    private boolean allowInterceptParam;

    private HttpTask(String url){
        this.allowInterceptParam = true;
        this.responseClass = JsonBean.class;
        this.url = url;
    }

    public static HttpTask create(String url) {
        return new HttpTask(url);
    }

    public HttpTask httpParam(Map<String, String> httpParam) {
        this.httpParam = httpParam;
        return this;
    }

    public HttpTask headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpTask connectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public HttpTask method(String method) {
        this.method = method;
        return this;
    }

    public HttpTask responseClass(Class responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public HttpTask dataFormat(DataFormat dataFormat) {
        this.dataFormat = dataFormat;
        return this;
    }

    public HttpTask allowInterceptParam(boolean allowInterceptParam) {
        this.allowInterceptParam = allowInterceptParam;
        return this;
    }

    public <T> void start(Observer<T> observer){
        // Returns immediately; fetching, conversion and the observer callbacks all happen on a
        // pool thread.
        HttpHelper.get().execute(createObservableRunnable(buildHttpTaskRunnable(),observer));
    }


    /**
     * Exactly one observer callback fires per run. onError fires for a thrown exception, an
     * unsuccessful response or a missing converter; otherwise onNext receives the converted body.
     */
    private <T> ObservableRunnable<T> createObservableRunnable(final HttpTaskRunnable taskRunnable, final Observer<T> observer) {
        return new ObservableRunnable<T>(observer) {
            @Override
            public void run() {
                try {
                    HttpResponse response = taskRunnable.fetchUrl();


                    if (!response.isSuccess() ) {
                        observer.onError(new HttpResponseException("error status code", response));
                        return;
                    }
                    // The converter is chosen by responseClass at run time, so the default
                    // JsonBean class gets a JsonBean built from the raw body string.
                    Converter converter = HttpHelper.get().findConverter(HttpTask.this.responseClass);
                    if (converter != null) {
                        T data = (T) converter.convertResponse(response.getBody());
                        observer.onNext(data);
                    } else {
                        observer.onError(new ConvertException("Can't find a converter for data response."));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    observer.onError(e);
                }
            }
        };
    }

    public <T> AsyncJob<T> build() {
         return AsyncJob.create(new AsyncJob.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                Observer<T> observer = new Observer<T>() {

                    @Override
                    public void onNext(T data) {
                        subscriber.onNext(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }
                };

                // Unlike start, this runs synchronously on the thread that invokes call, and it
                // builds a fresh runnable on each subscription.
                createObservableRunnable(buildHttpTaskRunnable(),observer).run();

            }
        });
    }

    /**
     * Defaults are written back into the task's own fields: method becomes POST, each timeout at
     * or below 0 becomes 10 000 ms, and format becomes FORM.
     */
    public HttpTaskRunnable buildHttpTaskRunnable() {
        if (method == null) {
            method = HttpHelper.POST;
        }
        if (connectionTimeout <= 0) {
            connectionTimeout = HttpHelper.DEFAULT_CONNECTION_TIMEOUT;
        }

        if (readTimeout <= 0) {
            readTimeout = HttpHelper.DEFAULT_READ_TIMEOUT;
        }

        if (writeTimeout <= 0) {
            writeTimeout = HttpHelper.DEFAULT_WRITE_TIMEOUT;
        }

        if(dataFormat == null){
            dataFormat = DataFormat.FORM;
        }

        // The interceptor receives this task's own map, created empty when none was set. A task
        // that is built twice therefore hands the same map to the interceptor twice.
        if(allowInterceptParam && HttpHelper.get().getParameterInterceptor() != null){
            if (httpParam == null) {
                httpParam = new HashMap<>();
            }
            HttpHelper.get().getParameterInterceptor().onIntercept(httpParam);
        }

        return new HttpTaskRunnable(url, connectionTimeout, readTimeout, writeTimeout, method, httpParam, headers, dataFormat);
    }

}
