/*
 * Visitor (guest) account helper. Login wraps the visitor id held by UserManager in a
 * VisitorAccount and passes it to the base SDK login. Logout uses the base SDK logout, bind and
 * cache clearing do nothing, and release clears the context and the current account.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;

import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.account.VisitorAccount;
import com.brinotec.sdk.lib.api.UserManager;

public class VisitorAccountHelper extends BasePlatformHelper<VisitorAccount> {

    public VisitorAccountHelper(Context context) {
        super(context);
    }

    @Override
    public void init() {
        //do nothing
    }

    @Override
    public void login(Activity activity) {
        // Each login builds a fresh account from whatever visitor id UserManager holds at that
        // moment.
        VisitorAccount account = new VisitorAccount(UserManager.get().getVisitorId());
        doSdkLogin(activity,account);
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
    public Platform getPlatform() {
        return Platform.VISITOR;
    }

    @Override
    public BaseAccount getThirdAccount() {
        return currentAccount;
    }

    @Override
    public void bind(Activity activity) {
        //不支持游客绑定
    }

    @Override
    public void clearCache(Activity activity) {

    }
}
