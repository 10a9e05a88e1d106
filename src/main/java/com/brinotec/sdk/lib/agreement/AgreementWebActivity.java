/*
 * Shows an agreement page in a WebView and relays the page's answer back to AgreementUtil. The
 * opening intent supplies the URL, the version to save on agreement, and whether back may close
 * the screen. The page reports results through the JavaScript object nativeHandler, whose
 * onWebResult saves the version and completes the pending agreement callback.
 */
package com.brinotec.sdk.lib.agreement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brinotec.base.bean.JsonBean;
import com.brinotec.base.job.Func2;
import com.brinotec.base.util.WebViewClientUtil;
import com.brinotec.base.widget.CustomWebView;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.ui.BaseActivity;
import com.brinotec.sdk.lib.ui.LogUtils;

public class AgreementWebActivity extends BaseActivity {
    public static final String ENTRY_URL_KEY = "entry_url";
    public static final String ENTRY_AGREE_VERSION = "agree_version";
    public static final String CLOSE_ON_BACK_KEY = "close_on_back";

    protected final String TAG = getClass().getSimpleName();
    private FrameLayout webViewContainer;
    private CustomWebView mWebView;
    private String mAgreeVersion;
    /**
     * False in the initial agreement flow, so back presses and background taps do nothing and the
     * user must answer in the page.
     */
    private Boolean mCloseOnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yy_activity_web_agreement);

        initView();

        Intent intent = getIntent();
        mAgreeVersion = intent.getStringExtra(ENTRY_AGREE_VERSION);
        mCloseOnBack = intent.getBooleanExtra(CLOSE_ON_BACK_KEY, false);

        String url = intent.getStringExtra(ENTRY_URL_KEY);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            LogUtils.e("server result no url");
        }
    }

    protected void initView() {

        webViewContainer = findViewById(R.id.yy_layout_id_web_agreement);
        mWebView = new CustomWebView(mContext);
        webViewContainer.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebViewClient webViewClient = WebViewClientUtil.getDefaultWebViewClient(new Func2<WebView, String, Boolean>() {
            @Override
            public Boolean call(WebView webView, String url) {
                return shouldOverrideUrlLoading(webView, url);
            }
        });

        mWebView.setWebViewClient(webViewClient);
        // Exposes this activity to page script as nativeHandler. Only methods marked
        // @JavascriptInterface, here onWebResult, are callable from script.
        mWebView.addJavascriptInterface(AgreementWebActivity.this, "nativeHandler");

        // Taps on the background view behave like back.
        findViewById(R.id.yy_layout_id_web_agreement_bkg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack(view);
            }
        });
    }

    /**
     * 说明:WebView中是否可以跳转网页
     **/
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link in this same WebView; returning true stops the system from handling the
        // link itself.
        loadUrl(url);
        return true;
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "load empty web view url.");
            return;
        }
        mWebView.loadUrl(url);
    }

    /**
     * These navigation helpers act only when the WebView history allows the move.
     */
    public void webBack(View view) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void webForward(View view) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void webRefresh(View view) {
        mWebView.reload();
    }

    void onClickBack(View view) {
        if (mCloseOnBack) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mCloseOnBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the parent of the container before destroying the WebView, so the WebView is
        // detached from the window first.
        if (mWebView != null) {
            ((ViewGroup) webViewContainer.getParent()).removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Called from page script on a WebView background thread with JSON holding action and param.
     * Action "agreement" with param "1" saves mAgreeVersion and reports agreed; any other param
     * reports a decline with error 1000000. Action "back" closes the screen only when
     * close-on-back is set. Malformed JSON is printed and ignored.
     */
    @JavascriptInterface
    public void onWebResult(String jsonStr) {
        try {
            JsonBean json = new JsonBean(jsonStr);
            String action = json.get("action");
            if ("agreement".equals(action)) {
                boolean agree = "1".equals(json.get("param"));
                // The screen closes before the callback runs, whether or not the user agreed.
                finish();
                SDKError error = null;
                if (!agree) {
                    error = SDKError.create(1000000,
                            YYSDKManager.get().getString(R.string.yy_string_init_no_agree));
                } else {
                    AgreementUtil.saveAgreement(mAgreeVersion);
                }
                AgreementUtil.doAgreementCallback(agree, error);
            } else if ("back".equals(action)) {
                if (mCloseOnBack) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
