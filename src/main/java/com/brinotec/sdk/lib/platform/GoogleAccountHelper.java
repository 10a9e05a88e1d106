/*
 * Runs Google sign-in through GoogleSignInClient, requesting an ID token, a server auth code and
 * the email for the configured server client id, then passes the signed-in account to the shared
 * login or visitor-bind flow. The client is built lazily on the first login or bind, after a Play
 * services check. onActivityResult decodes the result task, and handleLoginResult either starts
 * the server call or turns the failure into readable text. Request codes carry the
 * login-versus-bind choice through the activity round trip.
 */
package com.brinotec.sdk.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.account.BaseAccount;
import com.brinotec.sdk.lib.account.GoogleAccount;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class GoogleAccountHelper extends BasePlatformHelper<GoogleAccount> {

    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SIGN_IN_BIND_VISITOR = 9002;
    private GoogleSignInClient mGoogleSignInClient;
    private String mServerClientId;
    /**
     * Guards init so the sign-in client is built only once; the flag is set once the client is
     * built, so an init that threw runs again on the next call.
     */
    private boolean mInit;

    public GoogleAccountHelper(Context context) {
        super(context);
    }

    @Override
    public void init() {
        if (!mInit) {
            if (context == null) {
                throw new RuntimeException("init GoogleAccountHelper error. no activity");
            }
            // The server client id is looked up by name among the SDK strings; if the entry is
            // missing, init throws instead of building a client without it.
            mServerClientId = YYSDKManager.get().getString("g_server_client_id");
            if (mServerClientId == null) {
                throw new RuntimeException("init GoogleAccountHelper error. no clientId:g_server_client_id");
            }
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mServerClientId)
                    .requestServerAuthCode(mServerClientId)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            mInit = true;
        }
    }

    @Override
    public Platform getPlatform() {
        return Platform.GOOGLE;
    }

    @Override
    public void login(Activity activity) {
        _internalLogin(activity, false);
    }

    @Override
    public void bind(Activity activity) {
        _internalLogin(activity, true);
    }

    @Override
    public void clearCache(Activity activity) {
        logout(activity);
    }

    private void _internalLogin(Activity activity, boolean isBind) {
        LoadingDialogUtil.showLoading(activity);
        // Play services are checked before init, so a device without them gets a toast carrying
        // the availability code and no client is built.
        int apiAvailableCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (apiAvailableCode != ConnectionResult.SUCCESS) {
            resultErrorMessage(apiAvailableCode, YYSDKManager.get().getString(R.string.yy_string_google_play_service_unavailable), true);
            return;
        }
        // mInit makes init idempotent, so calling it on every login costs nothing after the first
        // time.
        init();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, isBind ? RC_SIGN_IN_BIND_VISITOR : RC_SIGN_IN);
    }

    @Override
    public void logout(Activity activity) {
        // Google sign-out runs only when a login went through this helper; the SDK logout below
        // runs in every case.
        if (currentAccount != null && mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogUtils.i(TAG, "google logout");
                        }
                    }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    LogUtils.e(TAG, "logout error:" + e.getMessage());
                }
            });
        } else {
            LogUtils.w(TAG, "can't logout. not login yet.");
        }
        doSDKLogout();
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_IN_BIND_VISITOR) {
            // Any request code other than the two sign-in codes is ignored.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleLoginResult(activity, task, requestCode == RC_SIGN_IN_BIND_VISITOR);
        }
    }

    /**
     * On every path that does not start a server call, handleFinish stays false and exactly one
     * toast is shown with errorCode and errorMessage.
     */
    private void handleLoginResult(Activity activity, Task<GoogleSignInAccount> task, boolean isBind) {
        String errorMessage = YYSDKManager.get().getString(R.string.yy_string_auth_failed);
        // Fallback text for codes parseErrorMessage does not know; for example, code 8 becomes
        // "<auth failed text>:8".
        String format = errorMessage + ":%s";
        int errorCode = -1;
        boolean handleFinish = false;

        if (task.isSuccessful()) {
            try {
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                // A successful task with a null account starts nothing and ends with the generic
                // failure text and code -1.
                if (signInAccount != null) {
                    GoogleAccount account = new GoogleAccount();
                    account.setThirdAccount(signInAccount);
                    currentAccount = account;
                    if (isBind) {
                        doSdkBindVisitor(activity, account);
                    } else {
                        doSdkLogin(activity, account);
                    }
                    handleFinish = true;
                }
            } catch (ApiException exception) {
                errorCode = exception.getStatusCode();
                errorMessage = parseErrorMessage(errorCode, String.format(format, String.valueOf(errorCode)));
                LogUtils.e(TAG, "google auth api error:" + errorMessage);
            }
        } else {
            try {
                // the failure message carries the numeric status code
                int parsedCode = Integer.parseInt(task.getException().getMessage().replace(":", "").trim());
                errorMessage = parseErrorMessage(parsedCode, String.format(format, String.valueOf(parsedCode)));
                LogUtils.e(TAG, "google auth failed error:" + errorMessage);
                errorCode = parsedCode;
            } catch (Exception exception) {
                errorMessage = errorMessage + exception.getMessage();
                LogUtils.e(TAG, "google auth exception error:" + errorMessage);
            }

        }
        if (!handleFinish) {
            resultErrorMessage(errorCode, errorMessage, true);
        }
    }


    @Override
    public BaseAccount getThirdAccount() {
        return currentAccount;
    }


    @Override
    public void release() {
        currentAccount = null;
        context = null;
    }

    /**
     * Maps known status codes to localized text and returns defaultMessage for all others; codes 3
     * and 9 share the unavailable message.
     */
    private String parseErrorMessage(int errorCode, String defaultMessage) {
        String msg = defaultMessage;
        switch (errorCode) {
            case 1:
                msg = YYSDKManager.get().getString(R.string.yy_string_google_play_service_required);
                break;
            case 2:
                msg = YYSDKManager.get().getString(R.string.yy_string_google_play_service_upgrade_required);
                break;
            case 3:
            case 9:
                msg = YYSDKManager.get().getString(R.string.yy_string_google_play_service_unavailable);
                break;
            case 7:
                msg = YYSDKManager.get().getString(R.string.yy_string_google_network_error);
                break;
            case 10:
                msg = YYSDKManager.get().getString(R.string.yy_string_google_login_config_error);
                break;
            case 12501:
                //用户取消
                msg = YYSDKManager.get().getString(R.string.yy_string_auth_cancelled);
                break;
        }
        return msg;
    }
}
