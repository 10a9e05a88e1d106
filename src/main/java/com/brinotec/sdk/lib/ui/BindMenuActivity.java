/*
 * Shows the account-binding menu and passes the chosen platform to a helper obtained from
 * YYSDKManager, and that helper performs the bind. A platform value in the intent starts binding
 * at once, without a tap. The helper requested last is kept in curHelper so activity results can
 * be routed back to it, and it is dropped in onDestroy. Close, back press and a passive kill all
 * report a cancelled bind to YYSDKManager.onBind and show a toast.
 */
package com.brinotec.sdk.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.platform.BasePlatformHelper;
import com.brinotec.sdk.lib.platform.Platform;

public class BindMenuActivity extends BaseActivity {

    public static final String INTENT_PLATFORM = "platform";

    /**
     * Replaced on each requestBind call, so if the user taps another platform only the latest
     * helper receives onActivityResult.
     */
    private BasePlatformHelper curHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yy_activity_bind_menu);

        View appleEntry = findViewById(R.id.yy_layout_id_apple_bind);
        // The Apple entry is hidden when the SDK setting says so; the Google entry has no such
        // switch here.
        appleEntry.setVisibility(YYSDKManager.get().getAppleHidden() ? View.GONE : View.VISIBLE);

        Platform platform = null;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no preset platform. Any other value goes through Platform.fromInteger, and
            // a null result starts nothing.
            int platformValue = intent.getIntExtra(INTENT_PLATFORM, -1);
            if (platformValue != -1) {
                platform = Platform.fromInteger(platformValue);
            }
        }
        if (platform != null) {
            requestBind(platform);
        }
    }

    private void requestBind(Platform platform) {
        curHelper = YYSDKManager.get().getPlatformHelper(platform);
        // A platform with no helper leaves curHelper null, and the tap is ignored.
        if (curHelper != null) {
            curHelper.bind(this);
        }
    }

    public void onClickAppleBind(View view) {
        requestBind(Platform.APPLE);
    }

    public void onClickGoogleBind(View view) {
        requestBind(Platform.GOOGLE);
    }

    public void onClickClose(View v) {
        // finish comes first, but the cancel callback still fires within this same click.
        finish();
        sendBindCanceled();
    }

    void sendBindCanceled() {
        final String errorMsg = YYSDKManager.get().getString(R.string.yy_string_bind_cancelled);
        ToastUtil.showToast(errorMsg);
        YYSDKManager.get().onBind(false, null, SDKError.create(1000001, errorMsg));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        curHelper = null;
        // isPassiveKill is inherited. Close and back already send their own cancel, so this only
        // reports teardown that the user did not trigger.
        if (isPassiveKill) {
            sendBindCanceled();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendBindCanceled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in screens started by the helper return here and are forwarded to whichever helper
        // was requested last.
        if (curHelper != null) {
            curHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
