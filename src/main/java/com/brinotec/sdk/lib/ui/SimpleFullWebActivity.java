/*
 * Shows a URL in the shared full-screen WebView with a chosen screen orientation. It can also
 * report, through a static callback, the first URL that starts with a return prefix. The caller
 * sets the callback, then launches with an entry URL, an optional return URL and two orientation
 * flags that checkData reads. All navigations go through loadUrl. Reaching the return prefix
 * closes the page, and every close passes the captured URL, or null, to the callback, which is
 * cleared so it fires at most once.
 */
package com.brinotec.sdk.lib.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brinotec.base.job.Action;

/**
 * 简单的 WebView（全屏）
 * 可配置自动旋转
 */
public class SimpleFullWebActivity extends WebFullActivity {

    public final static String INTENT_ENTRY_URL = "entry_url";
    public final static String INTENT_DEFAULT_LAND = "default_land";
    public final static String INTENT_AUTO_ROTATE = "auto_rotate";
    public final static String INTENT_RETURN_URL = "return_url";

    private static Action<String> callback;

    private String entryUrl;
    private String returnUrl;
    private boolean defaultLand;
    private boolean autoRotate;

    private String callbackUrl;

    public static void doCallback(String url) {
        if (callback != null) {
            Action<String> cb = callback;
            callback = null;
            cb.call(url);
        }
    }

    public static void setCallback(Action<String> callback) {
        SimpleFullWebActivity.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackUrl = null;
        // Only the entry URL is required; without it the page closes and the callback receives
        // null.
        if (!checkData()) {
            doClose(true);
        }
        else {
            // Auto-rotate takes priority over the landscape flag. autoRotate false with
            // defaultLand true gives sensor landscape; both false gives portrait.
            setRequestedOrientation(autoRotate ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : (defaultLand ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            loadUrl(entryUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a callback that no close fired before the activity is destroyed.
        callback = null;
        super.onDestroy();
    }

    boolean checkData() {
        Intent intent = getIntent();
        String entryUrl = intent != null ? intent.getStringExtra(INTENT_ENTRY_URL) : null;
        String returnUrl = intent != null ? intent.getStringExtra(INTENT_RETURN_URL) : null;
        if (TextUtils.isEmpty(entryUrl)) {
            LogUtils.e(TAG, String.format("非法调用SimpleFullWeb entryUrl:%s", entryUrl));
            return false;
        }
        this.entryUrl = entryUrl;
        // May be null, in which case shouldOverrideUrlLoading never captures a URL and only a
        // close reports back, with null.
        this.returnUrl = returnUrl;
        this.defaultLand = intent != null && intent.getBooleanExtra(INTENT_DEFAULT_LAND, false);
        this.autoRotate = intent != null && intent.getBooleanExtra(INTENT_AUTO_ROTATE, false);
        return true;
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.i(TAG, "internal load url:" + url);
        if(url != null && returnUrl != null && url.startsWith(returnUrl)) {
            callbackUrl = url;
            doClose(true);
            return true;
        }
        // 需要加载内容
        if(!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        // Returning true stops the WebView from navigating by itself, so every URL goes through
        // the scheme check in loadUrl.
        return true;
    }

    @Override
    protected void doClose(boolean removePage) {
        doCallback(callbackUrl);
        super.doClose(removePage);
    }

}
