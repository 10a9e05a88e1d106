/*
 * Builds WebViewClient instances that hand the URL-override decision to a Func2 callback, which
 * receives the view and the URL. A null callback returns false, so the WebView loads the URL
 * itself. The second builder also logs resource and HTTP errors under TAG before passing them on
 * to the default handling.
 */
package com.brinotec.base.util;

import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinotec.base.job.Func2;

public class WebViewClientUtil {
    private static final String TAG = "WebViewClientUtil";

    public static WebViewClient getDefaultWebViewClient(Func2<WebView, String, Boolean> shouldOverrideUrlLoading) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The callback's Boolean result is returned directly; true stops the WebView from
                // loading the URL.
                return shouldOverrideUrlLoading != null ? shouldOverrideUrlLoading.call(view, url) : false;
            }
        };

    }

    /**
     * Uses the same override rule as getDefaultWebViewClient and adds logging of load errors.
     */
    public static WebViewClient getIgnoreSSLWebViewClient(Func2<WebView, String, Boolean> shouldOverrideUrlLoading) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrlLoading != null ? shouldOverrideUrlLoading.call(view, url) : false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Logs the error first and then defers to the base class behaviour.
                Log.e(TAG, "onReceivedError:" + error.toString());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error responses are logged the same way and then passed on unchanged.
                Log.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                super.onReceivedHttpError(view, request, errorResponse);
            }
        };

    }
}
