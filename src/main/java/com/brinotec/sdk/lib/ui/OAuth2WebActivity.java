/*
 * Runs an OAuth2 flow inside the shared full-screen WebView and reports the result through one
 * static callback. The caller sets the callback, then starts the activity with three extras: an
 * entry URL, a return-URL prefix and, optionally, comma-separated reload URLs. Every navigation is
 * intercepted. A reload URL sends the page back to the entry URL, a URL starting with the return
 * prefix is captured and closes the page, and anything else is loaded normally. Every close passes
 * the captured URL, or null if none was reached, to the callback.
 */
package com.brinotec.sdk.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brinotec.base.job.Action;

import java.util.HashSet;

/**
 * 在 WebView 中进行 Oauth2 认证
 */
public class OAuth2WebActivity extends WebFullActivity {

    public final static String INTENT_ENTRY_URL = "entry_url";
    public final static String INTENT_RETURN_URL = "return_url";
    public final static String INTENT_REBASE_CHECK_URL = "rebase_check_url";

    /**
     * Static so it can be set before the activity exists. doCallback clears it before calling it,
     * so it fires at most once per setCallback.
     */
    private static Action<String> callback;

    private String entryUrl;
    private String returnUrl;
    private HashSet<String> rebaseCheckUrlSet = new HashSet<>();

    private String callbackUrl;

    public static void doCallback(String url) {
        if (callback != null) {
            Action<String> cb = callback;
            callback = null;
            cb.call(url);
        }
    }

    public static void setCallback(Action<String> callback) {
        OAuth2WebActivity.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackUrl = null;
        rebaseCheckUrlSet.clear();
        // A missing entry or return URL closes the page at once, which reports null to the
        // callback.
        if (!checkData()) {
            doClose(true);
        }
        else {
            loadUrl(entryUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a callback that no close has fired yet, so it is never called after destroy.
        callback = null;
        super.onDestroy();
    }

    boolean checkData() {
        Intent intent = getIntent();
        String entryUrl = intent != null ? intent.getStringExtra(INTENT_ENTRY_URL) : null;
        String returnUrl = intent != null ? intent.getStringExtra(INTENT_RETURN_URL) : null;
        if (TextUtils.isEmpty(entryUrl) || TextUtils.isEmpty(returnUrl)) {
            LogUtils.e(TAG, String.format("非法调用Oauth2 entryUrl:%s returnUrl:%s", entryUrl, returnUrl));
            return false;
        }
        this.entryUrl = entryUrl;
        this.returnUrl = returnUrl;

        String rebaseCheckUrl = intent != null ? intent.getStringExtra(INTENT_REBASE_CHECK_URL) : null;
        if (!TextUtils.isEmpty(rebaseCheckUrl)) {
            for (String u : rebaseCheckUrl.split(",")) {
                rebaseCheckUrlSet.add(!u.endsWith("/") ? u + "/" : u);
            }
        }

        return true;
    }

    boolean isRebaseUrl(String url) {
        return url != null && rebaseCheckUrlSet.size() > 0 && rebaseCheckUrlSet.contains(!url.endsWith("/") ? url + "/" : url);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.i(TAG, "internal load url:" + url);
        // This check runs before the return-prefix check, so a URL matching both reloads the entry
        // page instead of finishing.
        if(isRebaseUrl(url)) {
            // 重新加载
            loadUrl(entryUrl);
            return true;
        }
        if(url != null && url.startsWith(returnUrl)) {
            callbackUrl = url;
            doClose(true);
            return true;
        }
        // 需要加载内容
        if(!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        // Always returns true so the WebView never navigates by itself; loadUrl chooses between
        // the WebView and an external app.
        return true;
    }

    @Override
    protected void doClose(boolean removePage) {
        doCallback(callbackUrl);
        super.doClose(removePage);
    }

}
