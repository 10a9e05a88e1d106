/*
 * Acts as the single entry point of the SDK: a lazily created singleton that holds the current
 * activity, the host's YYSDKCallback, the payment helper and a cache of per-platform account
 * helpers. The host must call init with an activity first. Init stores the credentials, sets up
 * the shared utilities through initApp, picks the base hosts and then waits on the agreement
 * check, whose result flows into onInit. Login, bind, logout, user lookup, payment and sharing
 * calls all use curActivity and hand off to UserManager, UI activities or helpers. Results come
 * back through the YYSDKCallback methods implemented here, which close SDK screens and the loading
 * dialog before forwarding to the host callback.
 */
package com.brinotec.sdk.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brinotec.base.job.Action;
import com.brinotec.base.job.Action2;
import com.brinotec.base.net.HttpHelper;
import com.brinotec.base.util.DeviceUtil;
import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.agreement.AgreementUtil;
import com.brinotec.sdk.lib.api.User;
import com.brinotec.sdk.lib.api.UserManager;
import com.brinotec.sdk.lib.callback.ActionListener;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.callback.SDKException;
import com.brinotec.sdk.lib.callback.YYSDKCallback;
import com.brinotec.sdk.lib.pay.BasePayHelper;
import com.brinotec.sdk.lib.pay.GoogleSkuHelper;
import com.brinotec.sdk.lib.pay.OrderInfo;
import com.brinotec.sdk.lib.pay.PayType;
import com.brinotec.sdk.lib.platform.AppleAccountHelper;
import com.brinotec.sdk.lib.platform.BasePlatformHelper;
import com.brinotec.sdk.lib.platform.FacebookAccountHelper;
import com.brinotec.sdk.lib.platform.GoogleAccountHelper;
import com.brinotec.sdk.lib.platform.InheritAccountHelper;
import com.brinotec.sdk.lib.platform.Platform;
import com.brinotec.sdk.lib.platform.TwitterAccountHelper;
import com.brinotec.sdk.lib.platform.VisitorAccountHelper;
import com.brinotec.sdk.lib.platform.YuyanAccountHelper;
import com.brinotec.sdk.lib.share.facebook.FacebookShare;
import com.brinotec.sdk.lib.share.facebook.IFacebookShareCallback;
import com.brinotec.sdk.lib.share.twitter.ITwitterShareCallback;
import com.brinotec.sdk.lib.share.twitter.TwitterShare;
import com.brinotec.sdk.lib.ui.ActivityManager;
import com.brinotec.sdk.lib.ui.BindMenuActivity;
import com.brinotec.sdk.lib.ui.FaqView;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.ui.LoginMenuActivity;
import com.brinotec.sdk.lib.ui.OAuth2WebActivity;
import com.brinotec.sdk.lib.ui.SimpleFullWebActivity;
import com.brinotec.sdk.lib.util.ResourceUtil;
import com.brinotec.sdk.lib.util.TimeUtil;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements YYSDKCallback itself so internal flows report through the same methods the host sees;
 * each implementation forwards to the stored host callback.
 */
public class YYSDKManager implements IActivityLifecycle, YYSDKCallback {
    public static final String TAG = "YYSDKManager";
    private static YYSDKManager ourInstance;
    public static boolean autoCheckOrderOnLogin = true;
    public static String linkURL = "";

    /**
     * Set by the first init that has a non-null activity, after which later init calls return at
     * once. Destroy drops the instance, and the next get starts a new one with this flag false.
     */
    private boolean isInit = false;
    private String projectId = null;
    private String appKey = null;
    private Application application;
    /**
     * Activity that every SDK screen and intent is launched from. It is set by init and onCreate
     * and cleared to null by release.
     */
    private Activity curActivity;

    /**
     * Read only when init creates payHelper, so setPayType must be called before init to have any
     * effect.
     */
    private PayType payType = PayType.google;
    /**
     * Lazily created cache holding one helper per Platform, filled by getPlatformHelper.
     */
    private Map<Platform, BasePlatformHelper> platformHelperMap;
    private BasePayHelper payHelper;
    private YYSDKCallback yySDKCallback;
    private String faqUrl;
    private FaqView faqView;
    private Runnable launchFag;

    /**
     * Stored and returned by their getters; LoginMenuActivity reads them to hide its entries.
     */
    private boolean visitorHidden = false;
    private boolean inheritHidden = false;
    private boolean appleHidden = false;
    private boolean facebookHidden = false;


    /**
     * Creates the instance on the first call. After destroy, the next call builds a fresh
     * instance, and its constructor runs TimeUtil.init again.
     */
    public static YYSDKManager get() {
        if (ourInstance == null) {
            synchronized (YYSDKManager.class) {
                ourInstance = new YYSDKManager();
            }
        }
        return ourInstance;
    }


    private YYSDKManager() {
        TimeUtil.init();
    }

    public YYSDKManager setPayType(PayType payType) {
        this.payType = payType;
        return this;
    }

    public YYSDKManager setDebuggable(boolean debug) {
        LogUtils.DEBUG = debug;
        return this;
    }

    public YYSDKManager setBaseHosts(String[] hosts) {
        HttpHelper.get().setBaseHosts(hosts);
        return this;
    }

    public YYSDKManager addFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
        return this;
    }

    public YYSDKManager useSdkLoading(boolean value) {
        LoadingDialogUtil.useSdkLoading = value;
        return this;
    }

    public boolean useSdkLoading() {
        return LoadingDialogUtil.useSdkLoading;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    /**
     * Stores the Application and initialises ToastUtil, AgreementUtil and UserManager with it.
     * getString, getUDID and every helper created later depend on application being set here.
     */
    public void initApp(Application application){
        this.application = application;
        ToastUtil.init(this.application);
        AgreementUtil.init(this.application);
        UserManager.get().init(this.application);
    }

    /**
     * Order matters: initApp must run before createPayHelper and getString, because both read
     * application. An empty host falls back to the yy_base_hosts string resource, and the comma
     * split turns "a.com,b.com" into two hosts. faqUrl is always overwritten from yy_faq_url,
     * replacing any addFaqUrl value, and becomes null if that resource is absent.
     */
    public void init(Activity activity, String projectId, String appKey, String host, YYSDKCallback callback) {
        if (activity == null) {
            LogUtils.e(TAG, "init sdk with null activity.");
            return;
        }
        // A null activity returns above before the flag is set, so a later call with a real
        // activity can still initialise.
        if (isInit) return;
        isInit = true;
        this.projectId = projectId;
        this.appKey = appKey;
        this.curActivity = activity;
        this.yySDKCallback = callback;
        this.initApp(activity.getApplication());
        payHelper = createPayHelper(payType);
        if (TextUtils.isEmpty(host)) host = getString("yy_base_hosts");
        setBaseHosts(host.split(","));
        this.faqUrl = getString("yy_faq_url");

        // 检查用户协议同意状态
        AgreementUtil.initCheckAgree(curActivity, new Action2<Boolean, SDKError>() {
            @Override
            public void call(Boolean success, SDKError error) {
                // The agreement check's outcome becomes the SDK's init result; onInit may quit the
                // app instead of reporting it.
                onInit(success, error);
            }
        });
    }

    /**
     * Tries the stored access token first. A valid user is reported straight through onLogin with
     * no UI. Any failure opens the login menu with no preselected platform.
     */
    public void login() {
        UserManager.get().checkAccessTokenAsync(curActivity, new ActionListener<User>() {
            @Override
            public void onSuccess(User user) {
                onLogin(true, user, null);
            }

            @Override
            public void onFail(Throwable e) {
                login(null);
            }
        }, true);
    }

    /**
     * Closes every activity tracked by ActivityManager before opening the login menu. A non-null
     * platform travels as its value under the "platform" extra; null opens the menu without it.
     */
    public void login(Platform platform) {
        ActivityManager.getInstance().finishAllActivity();
        Intent intent = new Intent(curActivity, LoginMenuActivity.class);
        if (platform != null) {
            intent.putExtra(LoginMenuActivity.INTENT_PLATFORM, platform.getValue());
        }
        curActivity.startActivity(intent);
    }

    /**
     * Only visitor and inherit accounts may be bound. Any other platform, including null, reports
     * failure with code -1 through onBind and never opens BindMenuActivity.
     */
    public void bind() {
        Platform platform = UserManager.get().getCurUserPlatform();
        if (platform != Platform.VISITOR && platform != Platform.INHERIT) {
            LogUtils.showStack(TAG, "cur platform can not bind");
            onBind(false, null, SDKError.create(-1, "cur platform is invalid"));
            return;
        }
        Intent intent = new Intent(curActivity, BindMenuActivity.class);
        curActivity.startActivity(intent);
    }

    /**
     * Expires the current user first, then lets the helper of the last login platform run its own
     * logout. When there is no last platform or no helper, onLogout is called here directly.
     */
    public void logout() {
        UserManager.get().makeCurUserExpired();
        Platform platform = UserManager.get().getLastLoginPlatform();
        if (platform != null) {
            BasePlatformHelper platformHelper = getPlatformHelper(platform);
            if (platformHelper != null) {
                platformHelper.logout(curActivity);
            } else {
                onLogout();
            }
        } else {
            onLogout();
        }
    }

    /**
     * Unlike login, a failed token check is reported instead of opening UI. An SDKException passes
     * its own error; any other throwable becomes code -1 with its message.
     */
    public void getUserInfo() {
        UserManager.get().checkAccessTokenAsync(curActivity, new ActionListener<User>() {
            @Override
            public void onSuccess(User user) {
                YYSDKManager.this.onGetUser(true, user, null);
            }

            @Override
            public void onFail(Throwable e) {
                if (e instanceof SDKException) {
                    get().onGetUser(false, null, ((SDKException) e).getError());
                } else {
                    get().onGetUser(false, null, SDKError.create(-1, e.getMessage()));
                }
            }
        }, false);
    }

    public void setVisitorHidden(boolean hidden) {
        visitorHidden = hidden;
    }

    public boolean getVisitorHidden() {
        return visitorHidden;
    }

    public void setInheritHidden(boolean hidden) {
        inheritHidden = hidden;
    }

    public boolean getInheritHidden() {
        return inheritHidden;
    }

    public void setAppleHidden(boolean hidden) {
        appleHidden = hidden;
    }

    public boolean getAppleHidden() {
        return appleHidden;
    }

    public void setFacebookHidden(boolean hidden) {
        facebookHidden = hidden;
    }

    public boolean getFacebookHidden() {
        return facebookHidden;
    }

    public void showUserAgreement() {
        AgreementUtil.showUserAgreement(curActivity);
    }

    public void showPrivacyPolicy() {
        AgreementUtil.showPrivacyPolicy(curActivity);
    }

    /**
     * Passes the stored Application, so initApp must have run first.
     */
    public String getUDID() {
        return DeviceUtil.getUniqueID(application);
    }

    /**
     * The return callback is handed to OAuth2WebActivity through its static setter before launch.
     * Open SDK activities are closed, then the three URLs travel as intent extras.
     */
    public void requestOAuth2WebView(Activity context, String entry_url, String return_url, String rebase_check_url, Action<String> onReturn) {
        OAuth2WebActivity.setCallback(onReturn);
        ActivityManager.getInstance().finishAllActivity();
        Intent intent = new Intent(context, OAuth2WebActivity.class);
        intent.putExtra(OAuth2WebActivity.INTENT_ENTRY_URL, entry_url);
        intent.putExtra(OAuth2WebActivity.INTENT_RETURN_URL, return_url);
        intent.putExtra(OAuth2WebActivity.INTENT_REBASE_CHECK_URL, rebase_check_url);
        context.startActivity(intent);
    }

    public Platform getCurrentPlatform()
    {
        return UserManager.get().getCurUserPlatform();
    }

    public boolean isVisitor()
    {
        return Platform.VISITOR == UserManager.get().getCurUserPlatform();
    }

    public boolean isLoggedIn()
    {
        return UserManager.get().isValidUser();
    }

    /**
     * Shows a FaqView over the activity, on its UI thread, in the decor view where exitFagView
     * looks for it. An empty fagUrl loads the configured faqUrl.
     */
    public void launchFagView(final Activity activity, String fagUrl) {
        final String url = TextUtils.isEmpty(fagUrl) ? faqUrl : fagUrl;
        launchFag = new Runnable() {
            @Override
            public void run() {
                faqView = new FaqView(activity);
                faqView.setId(faqViewId);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(faqView);
                faqView.loadUrl(url);
            }
        };
        activity.runOnUiThread(launchFag);
    }

    public void exitUserCenter(final Activity context) {
        return;
    }

    /**
     * Looks up the view with faqViewId in the activity's decor view and removes it only when the
     * decor is a ViewGroup. A null activity or a missing view leaves the window unchanged.
     */
    public void exitFagView(Activity context) {
        if (context == null) return;
        View content = context.getWindow().getDecorView();
        View faq = content.findViewById(faqViewId);
        if (faq == null) return;
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).removeView(faq);
        }
    }

    //用户系统
    public  void launchUserCenter(final Activity activity)
    {
        return;
    }

    /**
     * Forwards a file chooser result (its result code and intent) to the FAQ view when one
     * exists; otherwise the result is dropped.
     */
    public void fagViewOnActivityResult(int resultCode, Intent data) {
        if (faqView == null) return;
        faqView.fagViewChooseFileResult(resultCode, data);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the match to mail apps. Any exception from
     * startActivity, such as ActivityNotFoundException when no app handles it, is caught and
     * reported as false.
     */
    public boolean sendEmail(String email, String subject, String body){
        try
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            curActivity.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * Follows the same launch pattern as requestOAuth2WebView: the callback is set statically, SDK
     * activities are closed, then the URLs and orientation flags go as extras to
     * SimpleFullWebActivity.
     */
    public void openSimpleFullWeb(Activity activity, String entry_url, String return_url, Action<String> onReturn,
                                  boolean default_land, boolean auto_rotate)
    {
        SimpleFullWebActivity.setCallback(onReturn);

        ActivityManager.getInstance().finishAllActivity();//前面的界面finish掉
        Intent intent = new Intent(activity, SimpleFullWebActivity.class);
        intent.putExtra(SimpleFullWebActivity.INTENT_ENTRY_URL, entry_url);
        intent.putExtra(SimpleFullWebActivity.INTENT_RETURN_URL, return_url);
        intent.putExtra(SimpleFullWebActivity.INTENT_DEFAULT_LAND, default_land);
        intent.putExtra(SimpleFullWebActivity.INTENT_AUTO_ROTATE, auto_rotate);
        activity.startActivity(intent);
    }

    /**
     * Only google maps to a helper. A null or any other PayType yields null, which becomes
     * payHelper.
     */
    private BasePayHelper createPayHelper(PayType payType) {
        if (payType == null) {
            return null;
        }
        switch (payType) {
            case google:
                return new GoogleSkuHelper(application);
            default:
                return null;
        }
    }

    public void pay(OrderInfo orderInfo) {
        payHelper.pay(curActivity, orderInfo);
    }

    public void startQuery(String orderId) {
        payHelper.startQuery(curActivity, orderId);
    }

    /**
     * Twitter share outcomes are only logged; none of them reach the host callback.
     */
    private ITwitterShareCallback twitterShareCallback = new ITwitterShareCallback() {
        @Override
        public void onSuccess() {
            LogUtils.d(TAG, "twitter share success");
        }

        @Override
        public void onCancelled() {
            LogUtils.d(TAG, "twitter share cancelled");
        }

        @Override
        public void onFailed(Exception e) {
            LogUtils.d(TAG, "twitter share failed:" + e);
        }

        @Override
        public void onAuthFailed() {
            LogUtils.d(TAG, "twitter share auth failed");
        }
    };

    /**
     * As with Twitter, Facebook share outcomes are logged and never forwarded to the host.
     */
    private IFacebookShareCallback facebookShareCallback = new IFacebookShareCallback() {
        @Override
        public void onSuccess() {
            LogUtils.d(TAG, "facebook share success");
        }

        @Override
        public void onCancelled() {
            LogUtils.d(TAG, "facebook share cancelled");
        }

        @Override
        public void onFailed(Exception e) {
            LogUtils.d(TAG, "facebook share failed:" + e);
        }
    };

    public void twitterShare(String text) {
        TwitterShare.get().shareTwitterContent(curActivity, text, twitterShareCallback);
    }

    public void twitterShare(String text, Uri uri) {
        TwitterShare.get().shareTwitterImage(curActivity, text, uri, twitterShareCallback);
    }

    public void facebookShare(String url) {
        FacebookShare.get().shareToFaceBook(curActivity, url, facebookShareCallback);
    }

    public void facebookShare(Uri uri) {
        FacebookShare.get().shareImageToFaceBook(curActivity, uri, facebookShareCallback);
    }

    /**
     * Releases the instance's resources and drops the singleton, so the next get builds a new,
     * uninitialised manager that needs init again.
     */
    public static void destroy() {
        if (ourInstance != null) {
            ourInstance.release();
            ourInstance = null;
        }
    }

    /**
     * Hides any loading dialog and releases the pay helper, then clears the activity and host
     * callback. The application field and cached platform helpers are left as they are.
     */
    private void release() {
        LoadingDialogUtil.hideLoading();
        if (payHelper != null) {
            payHelper.release();
            payHelper = null;
        }
        curActivity = null;
        yySDKCallback = null;
    }

    /**
     * Creates each helper on first request with the Application and caches it, so later calls
     * return the same instance. An enum value not listed in the switch throws before caching, and
     * so does a null platform, because switching on null throws.
     */
    public BasePlatformHelper getPlatformHelper(Platform platform) {
        if (platformHelperMap == null) {
            platformHelperMap = new HashMap<>();
        }
        BasePlatformHelper platformHelper = platformHelperMap.get(platform);
        if (platformHelper == null) {
            LogUtils.d(TAG, "create platform " + platform);
            switch (platform) {
                case GOOGLE:
                    platformHelper = new GoogleAccountHelper(application);
                    break;
                case FACEBOOK:
                    platformHelper = new FacebookAccountHelper(application);
                    break;
                case TWITTER:
                    platformHelper = new TwitterAccountHelper(application);
                    break;
                case VISITOR:
                    platformHelper = new VisitorAccountHelper(application);
                    break;
                case YU_YAN:
                    platformHelper = new YuyanAccountHelper(application);
                    break;
                case APPLE:
                    platformHelper = new AppleAccountHelper(application);
                    break;
                case INHERIT:
                    platformHelper = new InheritAccountHelper(application);
                    break;
                default:
                    throw new RuntimeException("platform: " + platform + "not support.");
            }
            platformHelperMap.put(platform, platformHelper);
        }
        return platformHelper;
    }

    /**
     * Called at the start of every callback below, so SDK screens and the loading dialog are gone
     * before the host hears a result.
     */
    public void clearRequestUICache(){
        ActivityManager.getInstance().finishAllActivity();
        LoadingDialogUtil.hideLoading();
    }

    public String getProjectId() {
        return projectId;
    }

    public YYSDKManager setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public YYSDKManager setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * A resId of 0 logs a stack trace and returns an empty string instead of calling into
     * resources.
     */
    public String getString(int resId){
        if(resId != 0)
            return application.getString(resId);
        LogUtils.showStack(TAG, "no string");
        return "";
    }
    /**
     * Resolves a string resource by name through ResourceUtil; an unknown name yields null, unlike
     * the int overload.
     */
    public String getString(String key){
        int resId = ResourceUtil.getStringId(application, key);
        return resId != 0 ? application.getString(resId) : null;
    }

    /**
     * Clears SDK UI, finishes the current activity if there is one, then kills the process, so
     * nothing after killProcess runs.
     */
    public void quitApp(){
        clearRequestUICache();
        if(this.curActivity != null){
            this.curActivity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Id that exitFagView looks up in the decor view.
     */
    private int faqViewId = R.id.faq_view_id;

    //activity methods
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Each activity the host forwards here becomes curActivity, so later SDK calls launch
        // from it.
        this.curActivity = activity;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The FAQ view's file chooser result.
        if (requestCode == FaqView.FILE_CHOOSER_REQUEST_CODE) {
            fagViewOnActivityResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    //yysdk methods
    @Override
    public void onInit(boolean isSuccess, SDKError error) {
        // A failed init with error code 1000000 quits the app through quitApp, and the host never
        // receives onInit. Any other outcome clears SDK UI, runs UserManager.initLoad and then
        // reports to the host.
        if(!isSuccess && error != null && error.getCode() == 1000000){
            quitApp();
            return;
        }
        clearRequestUICache();
        UserManager.get().initLoad();
        if (yySDKCallback != null) {
            yySDKCallback.onInit(isSuccess, error);
        }
    }

    @Override
    public void onLogin(boolean isSuccess, User user, SDKError error) {
        clearRequestUICache();
        if (yySDKCallback != null) {
            // The host receives user.clone() rather than the instance passed in here; a null user
            // is passed as null.
            yySDKCallback.onLogin(isSuccess, user != null ? user.clone() : null, error);
        }
    }

    @Override
    public void onLogout() {
        clearRequestUICache();
        if (yySDKCallback != null) {
            yySDKCallback.onLogout();
        }
    }

    @Override
    public void onBind(boolean isSuccess, User user, SDKError error) {
        clearRequestUICache();
        if (yySDKCallback != null) {
            // Uses the same cloning as onLogin, so the host never gets the User instance passed in
            // here.
            yySDKCallback.onBind(isSuccess, user != null ? user.clone() : null, error);
        }
    }

    @Override
    public void onGetUser(boolean isSuccess, User user, SDKError error) {
        clearRequestUICache();
        if (yySDKCallback != null) {
            // Uses the same cloning as onLogin; a failed lookup arrives with a null user and the
            // error.
            yySDKCallback.onGetUser(isSuccess, user != null ? user.clone() : null, error);
        }
    }

    @Override
    public void onPay(boolean isSuccess, JSONObject payResult, SDKError error) {
        clearRequestUICache();
        if (yySDKCallback != null) {
            // The pay result JSONObject is forwarded as the same object, without copying.
            yySDKCallback.onPay(isSuccess, payResult, error);
        }
    }
}
