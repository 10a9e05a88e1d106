/*
 * The WebView the SDK's web pages use: JavaScript and DOM storage are on, since the pages run
 * scripts and answer the app through a JavaScript interface object.
 */
package com.brinotec.base.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
