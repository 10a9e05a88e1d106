/*
 * Base of the SDK's screens. Each registers with ActivityManager while it lives, so the SDK can
 * close all its screens at once. isPassiveKill tells a subclass in onDestroy whether the screen
 * was torn down without having been finished (by the system), so that no cancel follows a real
 * result.
 */
package com.brinotec.sdk.lib.ui;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    protected Activity mContext;
    protected boolean isPassiveKill = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        isPassiveKill = !isFinishing();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
