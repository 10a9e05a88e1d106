/*
 * Runs Apple sign-in inside a full-screen web view and returns the outcome to the calling activity
 * through setResult. onCreate reads the client id and redirect URL from YYSDKManager and finishes
 * after the parent setup if either is empty. Otherwise it loads the authorize page built from
 * urlFormat. Every navigation passes through shouldOverrideUrlLoading, and a URL that starts with
 * the redirect URL has its code and id_token extracted and returned. Leaving through doClose
 * returns APPLE_RESULT_CLOSE with no data.
 */
package com.brinotec.sdk.lib.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;

/**
 * apple 网页登录
 */
public class AppleLoginWebActivity extends WebFullActivity {

    /**
     * Result codes the caller sees: FAIL when the redirect carries neither value, CLOSE when the
     * user leaves via doClose, OK when at least one of code or id_token is present.
     */
    public static final int APPLE_RESULT_FAIL = -1;
    public static final int APPLE_RESULT_CLOSE = 0;
    public static final int APPLE_RESULT_OK = 1;

    public static final String CODE = "code";
    public static final String ID_TOKEN = "id_token";

    /**
     * The two %s slots are filled in order with the client id and then the redirect URL, inserted
     * as given with no encoding.
     */
    public static final String urlFormat = "https://appleid.apple.com/auth/authorize?client_id=%s&redirect_uri=%s&response_type=code id_token";

    private String appleLoginClientId;
    private String appleLoginRedirectUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On missing config the activity finishes without loading any page.
        if (!checkData()) {
            finish();
            return;
        }
        loadUrl(String.format(urlFormat, appleLoginClientId, appleLoginRedirectUrl));
    }

    private boolean checkData() {
        appleLoginClientId = YYSDKManager.get().getString("apple_login_client_id");
        appleLoginRedirectUrl = YYSDKManager.get().getString("apple_login_redirect_url");
        if (TextUtils.isEmpty(appleLoginClientId) || TextUtils.isEmpty(appleLoginRedirectUrl)) {
            ToastUtil.showToast(R.string.yy_string_apple_login_params_null);
            return false;
        }
        return true;
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // appleLoginRedirectUrl is non-empty here, because onCreate only goes on after checkData
        // passes.
        if (url != null && url.startsWith(appleLoginRedirectUrl)) {
            // 回调参数在 fragment 中，转成 query 以便解析
            Uri uri = Uri.parse(url.replace("#code=", "?code="));
            String idToken = uri.getQueryParameter(ID_TOKEN);
            String code = uri.getQueryParameter(CODE);
            Intent data = new Intent();
            data.putExtra(CODE, code);
            data.putExtra(ID_TOKEN, idToken);
            if (TextUtils.isEmpty(idToken) && TextUtils.isEmpty(code)) {
                setResult(APPLE_RESULT_FAIL, data);
            } else {
                setResult(APPLE_RESULT_OK, data);
            }
            finish();
            return true;
        }
        // Any other non-empty URL is loaded in the same view, and true is always returned, so
        // navigation never leaves this activity.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        return true;
    }


    @Override
    protected void doClose(boolean removePage) {
        setResult(APPLE_RESULT_CLOSE);
        super.doClose(removePage);
    }
}
