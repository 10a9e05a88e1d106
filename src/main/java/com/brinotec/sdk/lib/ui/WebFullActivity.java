/*
 * Base class for full-screen WebView pages. It builds a CustomWebView into the layout container
 * and routes link interception to an overridable shouldOverrideUrlLoading. It also offers back,
 * forward, refresh and close handlers that take a View. Subclasses call super.onCreate first so
 * mWebView exists before they call loadUrl. Every close goes through doClose, which subclasses
 * extend to report results before the page finishes. Downloads go to an external browser, and
 * onDestroy tears the WebView down.
 */
package com.brinotec.sdk.lib.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brinotec.base.job.Func2;
import com.brinotec.base.util.WebViewClientUtil;
import com.brinotec.base.widget.CustomWebView;
import com.brinotec.sdk.lib.R;

public abstract class WebFullActivity extends BaseActivity {

    /** debug tag */
    protected final String TAG = getClass().getSimpleName();

    /** 布局：WebView 容器 */
    protected FrameLayout webViewContainer;

    /** WebView */
    protected CustomWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yy_activity_web_full);
        // Must run after setContentView, because initView looks up the container inside that
        // layout.
        initView();
    }

    protected void initView() {
        webViewContainer = findViewById(R.id.yy_layout_id_web_view);
        mWebView = new CustomWebView(mContext);
        webViewContainer.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Wraps the overridable method so subclasses decide per URL. The base version returns
        // false, which leaves the WebView to load the URL itself.
        WebViewClient webViewClient = WebViewClientUtil.getDefaultWebViewClient(new Func2<WebView, String, Boolean>() {
            @Override
            public Boolean call(WebView webView, String url) {
                return shouldOverrideUrlLoading(webView, url);
            }
        });
        mWebView.setWebViewClient(webViewClient);
        // Any download the page starts is opened with a browsable ACTION_VIEW intent instead of
        // being fetched in the WebView.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                downloadByBrowser(url);
            }
        });
    }

    /** 跳转外部浏览器下载指定的url */
    private void downloadByBrowser(String url) {
        // If no app can handle the URL, startActivity throws; the exception is only printed and
        // nothing else happens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    /**
     * The base close finishes the activity only when removePage is true. Subclasses fire their
     * callbacks here before delegating.
     */
    protected void doClose(boolean removePage) {
        if (removePage) {
            finish();
        }
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "load empty web view url.");
        }
        else {
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // A URL with no scheme, such as a relative path, or with http/https stays in the
                // WebView. Other schemes, such as "tel:123", open an external app, and failures
                // there are printed and ignored.
                if(scheme == null || "http".equals(scheme) || "https".equals(scheme)) {
                    mWebView.loadUrl(url);
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void webBack(View v) {
        // Back walks the WebView history and closes the page only once no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else {
            doClose(true);
        }
    }

    public void webForward(View v) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void webRefresh(View v) {
        mWebView.reload();
    }

    public void webClose(View v) {
        doClose(true);
    }

    @Override
    public void onBackPressed() {
        // Passes false so doClose does not call finish, since super.onBackPressed finishes the
        // activity itself. Subclass callbacks still run.
        doClose(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset to null limit teardown to one pass. Clearing the
        // container's parent detaches the WebView hierarchy before destroy.
        if (mWebView != null) {
            ((ViewGroup)webViewContainer.getParent()).removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

}
