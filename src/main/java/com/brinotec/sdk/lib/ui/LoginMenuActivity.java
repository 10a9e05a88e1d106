/*
 * Shows the login menu, marks the method used last time, and passes the chosen platform to a
 * helper from YYSDKManager that performs the sign-in. A platform value in the intent starts
 * login at once. The latest helper is kept so that activity results from its sign-in screens reach
 * it. Close, back and a passive kill each report a cancelled login to YYSDKManager.onLogin and
 * show a toast.
 */
package com.brinotec.sdk.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.api.UserManager;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.platform.BasePlatformHelper;
import com.brinotec.sdk.lib.platform.Platform;

public class LoginMenuActivity extends BaseActivity {

    public static final String INTENT_PLATFORM = "platform";

    private View appleLoginTag;
    private View googleLoginTag;
    private View visitorLoginTag;
    private View inheritLoginTag;
    private View facebookLoginTag;

    private BasePlatformHelper curHelper;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.yy_activity_login_menu);
        initViewTag();
        Platform platform = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 means no preset platform, and a null from fromInteger also starts nothing.
            int platformValue = intent.getIntExtra(INTENT_PLATFORM, -1);
            if (platformValue != -1) {
                platform = Platform.fromInteger(platformValue);
            }
        }
        if (platform != null) {
            requestLogin(platform);
        }
    }

    private void initViewTag() {
        appleLoginTag = findViewById(R.id.yy_tv_id_apple_login_mark);
        googleLoginTag = findViewById(R.id.yy_tv_id_google_login_mark);
        visitorLoginTag = findViewById(R.id.yy_tv_id_visitor_login_mark);
        facebookLoginTag = findViewById(R.id.yy_tv_id_facebook_login_mark);
        inheritLoginTag = findViewById(R.id.yy_tv_id_inherit_login_mark);
        // Compared with the literals "apple", "google", "visitor", "facebook" and "inherit"; a
        // value matching none of them leaves every marker hidden.
        String lastGrantType = UserManager.get().getLastGrantType();
        setLoginTag(appleLoginTag, "apple", lastGrantType);
        setLoginTag(googleLoginTag, "google", lastGrantType);
        setLoginTag(visitorLoginTag, "visitor", lastGrantType);
        setLoginTag(facebookLoginTag, "facebook", lastGrantType);
        setLoginTag(inheritLoginTag, "inherit", lastGrantType);

        // SDK settings can hide the visitor, inherit, Apple and Facebook entries; the Google entry
        // always stays visible here.
        View entry = findViewById(R.id.yy_layout_id_visitor_login);
        entry.setVisibility(YYSDKManager.get().getVisitorHidden() ? View.GONE : View.VISIBLE);

        entry = findViewById(R.id.yy_layout_id_inherit_login);
        entry.setVisibility(YYSDKManager.get().getInheritHidden() ? View.GONE : View.VISIBLE);

        entry = findViewById(R.id.yy_layout_id_apple_login);
        entry.setVisibility(YYSDKManager.get().getAppleHidden() ? View.GONE : View.VISIBLE);

        entry = findViewById(R.id.yy_layout_id_facebook_login);
        entry.setVisibility(YYSDKManager.get().getFacebookHidden() ? View.GONE : View.VISIBLE);
    }

    private void setLoginTag(View tagView, String grantType, String lastGrantType) {
        // The literal is the receiver, so a null lastGrantType just gives false and hides the
        // marker.
        tagView.setVisibility(grantType.equals(lastGrantType) ? View.VISIBLE : View.GONE);
    }

    private void requestLogin(Platform platform) {
        // Each request replaces curHelper, so only the latest helper receives onActivityResult. A
        // platform with no helper leaves it null, and the tap does nothing.
        curHelper = YYSDKManager.get().getPlatformHelper(platform);
        if (curHelper != null) {
            curHelper.login(this);
        }
    }

    public void onClickAppleLogin(View view) {
        requestLogin(Platform.APPLE);
    }

    public void onClickGoogleLogin(View view) {
        requestLogin(Platform.GOOGLE);
    }

    public void onClickFacebookLogin(View view) {
        requestLogin(Platform.FACEBOOK);
    }

    public void onClickInheritLogin(View view) {
        requestLogin(Platform.INHERIT);
    }

    public void onClickVisitorLogin(View v) {
        requestLogin(Platform.VISITOR);
    }

    public void onClickClose(View v) {
        finish();
        // Runs after finish but still within this click, so the cancel result goes out while the
        // screen closes.
        sendLoginCanceled();
    }

    void sendLoginCanceled() {
        final String errorMsg = YYSDKManager.get().getString(R.string.yy_string_login_cancelled);
        ToastUtil.showToast(errorMsg);
        YYSDKManager.get().onLogin(false, null, SDKError.create(1000001, errorMsg));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        curHelper = null;
        // isPassiveKill is inherited. Close and back already send their own cancel, so this only
        // covers teardown that the user did not trigger.
        if (isPassiveKill) {
            sendLoginCanceled();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendLoginCanceled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in results are forwarded to whichever helper was requested last.
        if (curHelper != null) {
            curHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

}
