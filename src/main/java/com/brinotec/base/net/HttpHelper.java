/*
 * Holds the process-wide HTTP settings and helpers that request tasks share. A lazily built
 * OkHttpClient with 10-second timeouts acts as a template, and tasks derive per-request clients
 * from it through newHttpClientBuilder. It also keeps the base hosts that relative URLs are
 * prefixed with, the parameter interceptor applied to task parameters, an 8-thread pool that runs
 * started tasks, and an ordered list of response converter factories. getFormatData turns
 * parameter maps into form, JSON or XML text for query strings and bodies.
 */
package com.brinotec.base.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class HttpHelper {

    private static HttpHelper httpHelper;
    /**
     * Content types sent with POST bodies; getMediaType maps a DataFormat to one of them and falls
     * back to the form type for anything but JSON and XML.
     */
    public static final MediaType FORM_MEDIA = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType JSON_MEDIA = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType XML_MEDIA = MediaType.parse("application/xml; charset=utf-8");

    /**
     * Defaults are in milliseconds (10 * 1000 = 10 000 ms, i.e. 10 s). They are used for the
     * template client and for any task timeout left at zero or below.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 10 * 1000;
    public static final int DEFAULT_WRITE_TIMEOUT = 10 * 1000;

    public static final String GET = "GET";
    public static final String POST = "POST";

    private OkHttpClient _okHttpClient;

    private ParameterInterceptor parameterInterceptor;

    private ParameterInterceptor headerInterceptor;

    /**
     * A fixed pool of 8 threads, so at most 8 tasks started through execute run at once. The rest
     * wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * findConverter consults these factories in insertion order, and the first factory that
     * returns a non-null converter wins.
     */
    private List<Converter.ConvertFactory> convertFactories;

    private List<String> baseHosts = new ArrayList<>();

    private DataFormat dataFormat = DataFormat.FORM;

    private HttpHelper() {
        _okHttpClient = null;
        // Registering the factory here makes the JSON bean converter always first in the lookup
        // order, ahead of any factory added later.
        addConvertFactory(JsonBeanConvertFactory.create());
    }

    /**
     * Builds the template client once and then reuses it. Clients derived from it through
     * newBuilder share its connection pool and dispatcher.
     */
    private OkHttpClient getOkHttpClient(){
        if (_okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

            _okHttpClient = builder.build();
        }
        return _okHttpClient;
    }

    public static HttpHelper get() {
        if (httpHelper == null) {
            synchronized (HttpHelper.class) {
                httpHelper = new HttpHelper();
            }
        }
        return httpHelper;
    }

    /**
     * 创建一个BUilder
     * @return 返回一个构造器
     */
    public OkHttpClient.Builder newHttpClientBuilder(){
        // Each call returns a fresh builder, so changing timeouts on it never alters the shared
        // template client.
        return getOkHttpClient().newBuilder();
    }

    public HttpHelper setBaseHosts(String[] hosts){
        this.baseHosts = Arrays.asList(hosts);
        return this;
    }

    public HttpHelper paramInterceptor(ParameterInterceptor parameterInterceptor){
        this.parameterInterceptor = parameterInterceptor;
        return this;
    }

    public HttpHelper headerInterceptor(ParameterInterceptor headerInterceptor){
        this.headerInterceptor = headerInterceptor;
        return this;
    }

    public HttpHelper addConvertFactory(Converter.ConvertFactory factory){
        if (convertFactories == null) {
            convertFactories = new ArrayList<>();
        }
        convertFactories.add(factory);
        return this;
    }

    public ParameterInterceptor getParameterInterceptor() {
        return parameterInterceptor;
    }

    public List<String> getBaseHosts() {
        return baseHosts;
    }

    public MediaType getMediaType(DataFormat dataFormat) {
        MediaType mediaType;
        switch (dataFormat) {
            case JSON:
                mediaType = JSON_MEDIA;
                break;
            case XML:
                mediaType = XML_MEDIA;
                break;
            default:
                mediaType = FORM_MEDIA;
                break;
        }
        return mediaType;
    }

    /**
     * Example: {a=1, b=x y} yields "a=1&b=x+y" for FORM, a JSON object for JSON, or one element
     * per entry inside <xml> for XML.
     */
    public String getFormatData(DataFormat dataFormat,Map<String, String> map) throws UnsupportedEncodingException {
        String data;
        switch (dataFormat) {
            case JSON:
                data = getJson(map);
                break;
            case XML:
                data = getXml(map);
                break;
            default:
                data = getForm(map);
                break;
        }
        return data;
    }

    public String getXml(Map<String, String> map) throws UnsupportedEncodingException {
        // Keys become element names and values are inserted XML-escaped, one line per entry, in
        // the map's iteration order.
        StringBuilder plain = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xml>\n");
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            plain.append(String.format("<%s>%s</%s>", entry.getKey(), TextUtils.htmlEncode(String.valueOf(entry.getValue())), entry.getKey()));
            plain.append("\n");
        }
        plain.append("</xml>");
        return plain.toString();
    }

    public String getForm(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder plain = new StringBuilder();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // Entries with a null or empty value are dropped entirely, so {a=, b=2} encodes to
            // "b=2".
            if(TextUtils.isEmpty(entry.getValue())){
                continue;
            }
            // '&' goes only between pairs, never in front of the first one.
            if (plain.length() != 0) plain.append('&');
            plain.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            plain.append('=');
            plain.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return plain.toString();
    }

    public String getJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }


    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

    public <T> Converter<T> findConverter(Type type){
        // Returns null when no factory handles the type; HttpTask reports that case as a
        // ConvertException.
        for (int i = 0; i < convertFactories.size(); i++) {
            Converter<T> converter = convertFactories.get(i).responseConverter(type);
            if (converter != null) {
                return converter;
            }
        }
        return null;
    }
}
