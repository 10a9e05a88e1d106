/*
 * Process-wide store for the current session and persisted login data. init supplies the
 * Application and must come before initLoad. initLoad opens SecurePreferences with
 * SecureKey.getKey and loads the last saved user into lastLoginUser. The in-memory user is set
 * through setUser by Api.fillUser, and every change to it is written back through saveLocalUser,
 * which also keeps lastLoginUser in step. checkAccessTokenAsync chooses between the cached token
 * and a refresh login. The visitor id and last inherit account are cached values kept in the same
 * preferences file.
 */
package com.brinotec.sdk.lib.api;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.brinotec.base.job.Action;
import com.brinotec.base.job.AsyncJob;
import com.brinotec.base.job.Subscriber;
import com.brinotec.base.util.DeviceUtil;
import com.brinotec.base.util.SecureKey;
import com.brinotec.base.util.SecurePreferences;
import com.brinotec.sdk.lib.callback.ActionListener;
import com.brinotec.sdk.lib.callback.SDKException;
import com.brinotec.sdk.lib.platform.Platform;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;

public class UserManager {
    public final static String TAG = "UserManager";
    public static final String SDKLoginPreferencesName = "yy_sdk_login";
    public static final String SDKLastUserSaveKey = "last_user";
    public static final String SDKUserVisitorIdKey = "visitor_id";
    public static final String SDKLastInheritSaveKey = "last_inherit";
    private static volatile UserManager mInstance;


    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static UserManager get() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) mInstance = new UserManager();
            }
        }
        return mInstance;
    }

    private Application application;
    private User user;
    /**
     * The last persisted user. It is loaded at initLoad and mirrored on every save, and acts as
     * the refresh fallback when no session has been set yet, for example after a restart.
     */
    private User lastLoginUser;
    private SecurePreferences loginPreferences;
    private String mVisitorId;
    /**
     * Cached after the first read from preferences, then updated in place by
     * saveLastInheritAccount.
     */
    private AccountPassword lastSaveInheritAccount;

    /**
     * Only stores the Application; initLoad and getVisitorId need it, so this must run first.
     */
    public void init(Application application) {
        this.application = application;
    }

    /**
     * Until this runs, loginPreferences is null. Loading, the stored parts of saving, and visitor
     * id lookups then do nothing, although saveLocalUser still updates lastLoginUser in memory.
     */
    public void initLoad() {
        loginPreferences = new SecurePreferences(application, SDKLoginPreferencesName,
                SecureKey.getKey(application), true);
        loadLocalUser();
    }

    /**
     * Passing null also clears the stored record and lastLoginUser, through saveLocalUser.
     */
    public void setUser(User user) {
        this.user = user;
        saveLocalUser(this.user);
    }

    public User getUser() {
        return user;
    }

    public User getLastLoginUser() {
        return lastLoginUser;
    }

    public boolean isValidUser() {
        return user != null && user.isValidToken();
    }

    public Platform getCurUserPlatform() {
        return grantTypeToPlatform(user != null ? user.getGrantType() : null);
    }

    public String getLastGrantType() {
        return lastLoginUser != null ? lastLoginUser.getGrantType() : null;
    }

    public Platform getLastLoginPlatform() {
        return grantTypeToPlatform(getLastGrantType());
    }

    /**
     * Maps the User.GRANT_* strings to platforms; GRANT_YY is the "password" type. GRANT_REFRESH,
     * any unknown string, null and "" all yield null.
     */
    public static Platform grantTypeToPlatform(String grantType) {
        Platform platform = null;
        if (!TextUtils.isEmpty(grantType)) {
            switch (grantType) {
                case User.GRANT_YY:
                    platform = Platform.YU_YAN;
                    break;
                case User.GRANT_GOOGLE:
                    platform = Platform.GOOGLE;
                    break;
                case User.GRANT_FACEBOOK:
                    platform = Platform.FACEBOOK;
                    break;
                case User.GRANT_VISITOR:
                    platform = Platform.VISITOR;
                    break;
                case User.GRANT_TWITTER:
                    platform = Platform.TWITTER;
                    break;
                case User.GRANT_APPLE:
                    platform = Platform.APPLE;
                    break;
                case User.GRANT_INHERIT:
                    platform = Platform.INHERIT;
                    break;

            }
        }
        return platform;
    }

    /**
     * Replaces lastLoginUser with a new object, so references to the previous instance stop
     * tracking later saves. Returns null when nothing is stored, when preferences are not open, or
     * on a read error, and in those cases leaves lastLoginUser unchanged.
     */
    public User loadLocalUser() {
        if (loginPreferences != null) {
            try {
                String userJson =
                        loginPreferences.getString(SDKLastUserSaveKey);

                if (!TextUtils.isEmpty(userJson)) {
                    lastLoginUser = new User(userJson);
                    return lastLoginUser;
                }
            } catch (Exception e) {
                LogUtils.showStack(TAG, e.toString());
            }
        }
        return null;
    }

    /**
     * An empty JSON string is stored as null, the same as clearing. If lastLoginUser exists it is
     * updated in place so existing references stay current. Otherwise it becomes a copy, so later
     * setter calls on saveUser do not reach lastLoginUser until the next save.
     */
    public void saveLocalUser(User saveUser) {
        if (loginPreferences != null) {
            String userData = null;
            if (saveUser != null) {
                userData = saveUser.getJsonString();
                if (TextUtils.isEmpty(userData)) {
                    userData = null;
                }
            }
            loginPreferences.put(SDKLastUserSaveKey, userData);
        }
        if (lastLoginUser != null) {
            if (saveUser != null) {
                lastLoginUser.fillUser(saveUser);
            } else {
                lastLoginUser = null;
            }
        } else {
            lastLoginUser = saveUser != null ? new User(saveUser) : null;
        }
    }

    /**
     * The in-memory user is kept but both deadlines become 0. isValidUser then returns false, and
     * checkAccessTokenAsync fails with "invalid token" because the refresh deadline is also gone.
     * Storage is rewritten only when something changed.
     */
    public void makeCurUserExpired() {
        if (user != null) {
            if (user.makeExpired()) {
                saveLocalUser(user);
            }
        }
    }

    /**
     * Either token empty is logged and ignored. The refresh deadline is left as it was. Without a
     * current user nothing changes, not even lastLoginUser.
     */
    public void refreshToken(String accessToken, String refreshToken, long expires) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
            LogUtils.showStack(TAG, "refresh token empty");
            return;
        }
        if(user!=null){
            user.setAccessToken(accessToken);
            user.setRefreshToken(refreshToken);
            user.setExpires(expires);
            saveLocalUser(user);
        }
    }

    /**
     * Returns "" rather than null when there is no user; getAuthHeader relies on this for its
     * header value.
     */
    public String getAccessToken() {
        if (user != null) {
            return user.getAccessToken();
        } else {
            LogUtils.w(TAG, "get access token on null user");
        }
        return "";
    }

    public String getRefreshToken() {
        if (user != null) {
            return user.getRefreshToken();
        } else {
            LogUtils.w(TAG, "get refresh token on null user");
        }
        return "";
    }

    /**
     * Uses the current user, or else lastLoginUser, and goes on only if its refresh token is
     * valid. A still-valid access token on the current user, with force false, succeeds
     * immediately on the caller's thread without any request. Otherwise a loading dialog is shown
     * and Api.login runs with the refresh token on the job's schedule. Failure hides the dialog
     * and calls onFail. With no usable refresh token, onFail gets SDKException 100_0002 straight
     * away.
     */
    public void checkAccessTokenAsync(Activity activity, final ActionListener<User> listener, boolean force) {
        final User saveUser = user != null ? user : lastLoginUser;
        if (saveUser != null && saveUser.isValidRefreshToken()) {
            if (user != null && user.isValidToken() && !force) {
                LogUtils.i(TAG, "get local valid token");
                listener.onSuccess(user);
                return;
            }
            LoadingDialogUtil.showLoading(activity);
            LogUtils.i(TAG, "refreshTokenAsync");
            // Captured before the job starts, so the refresh uses this token even if the session
            // changes while the request is running.
            final String refreshToken = saveUser.getRefreshToken();
            AsyncJob.create(
                    new AsyncJob.OnSubscribe<User>() {
                        @Override
                        public void call(Subscriber<? super User> subscriber) {
                            try {
                                Api.login(User.GRANT_REFRESH, refreshToken);
                                // This emits the manager's user field, which Api.login has just
                                // replaced through fillUser and setUser, not the saveUser picked
                                // above.
                                subscriber.onNext(user);
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }
                    })
                    .defaultSchedules()
                    .doOnError(new Action<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LoadingDialogUtil.hideLoading();
                            LogUtils.w(TAG, "refresh login error:" + throwable);
                            listener.onFail(throwable);
                        }
                    })
                    .doOnNext(new Action<User>() {
                        @Override
                        public void call(User user) {
                            LoadingDialogUtil.hideLoading();
                            LogUtils.w(TAG, "refresh login success");
                            listener.onSuccess(user);
                        }
                    })
                    .subscribe();
        } else {
            LogUtils.i(TAG, "login invalid token");
            listener.onFail(new SDKException(100_0002, "invalid token"));
        }
    }

    /**
     * Generated once with DeviceUtil.genUniqueID, then persisted and cached. Before initLoad it
     * returns null and caches nothing, so a later call after initLoad still reads or creates the
     * stored id.
     */
    public String getVisitorId() {
        if (TextUtils.isEmpty(mVisitorId)) {
            if (loginPreferences != null) {
                String saveVisitorId =
                        loginPreferences.getString(SDKUserVisitorIdKey);
                if (TextUtils.isEmpty(saveVisitorId)) {
                    saveVisitorId = DeviceUtil.genUniqueID(application);
                    loginPreferences.put(SDKUserVisitorIdKey, saveVisitorId);
                }
                mVisitorId = saveVisitorId;
            }
        }
        return mVisitorId;
    }

    /**
     * Clears both the cache and the stored value, so the next getVisitorId generates a new id.
     */
    public void resetVisitorId() {
        mVisitorId = null;
        if (loginPreferences != null) {
            loginPreferences.put(SDKUserVisitorIdKey, null);
        }
    }

    /**
     * If getFromJson yields null, nothing is cached and the next call reads preferences again.
     */
    public AccountPassword getLastInheritAccount() {
        if (lastSaveInheritAccount == null) {
            if (loginPreferences != null) {
                String saveInherit = loginPreferences.getString(SDKLastInheritSaveKey);
                lastSaveInheritAccount = AccountPassword.getFromJson(saveInherit);
            }
        }
        return lastSaveInheritAccount;
    }

    /**
     * Updates the cached object in place when one exists, then stores its JSON. Before initLoad,
     * only the in-memory copy changes.
     */
    public void saveLastInheritAccount(String account, String password) {
        if (lastSaveInheritAccount == null) {
            lastSaveInheritAccount = new AccountPassword(account, password);
        } else {
            lastSaveInheritAccount.account = account;
            lastSaveInheritAccount.password = password;
        }
        if (loginPreferences != null) {
            loginPreferences.put(SDKLastInheritSaveKey, lastSaveInheritAccount.getJsonString());
        }
    }
}
