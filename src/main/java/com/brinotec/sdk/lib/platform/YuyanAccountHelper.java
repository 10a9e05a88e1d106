/*
 * Account helper for the YU_YAN platform that supports only logout. Login and bind throw a
 * RuntimeException, so callers must not route those actions here. Logout goes through the base SDK
 * logout, and release clears the context and the current account.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;

import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.account.YuyanAccount;

public class YuyanAccountHelper extends BasePlatformHelper<YuyanAccount> {

    public YuyanAccountHelper(Context context) {
        super(context);
    }

    @Override
    public void init() {
        //do nothing
    }

    @Override
    public void login(Activity activity) {
        throw new RuntimeException("not supported account login");
    }

    @Override
    public void logout(Activity activity) {
        doSDKLogout();
    }

    @Override
    public void release() {
        context = null;
        currentAccount = null;
    }

    @Override
    public void clearCache(Activity activity) {
    }

    @Override
    public Platform getPlatform() {
        return Platform.YU_YAN;
    }

    @Override
    public BaseAccount getThirdAccount() {
        // Returns whatever account the base class last set, or null after release.
        return currentAccount;
    }

    @Override
    public void bind(Activity activity) {
        throw new RuntimeException("not supported account bind");
    }
}
