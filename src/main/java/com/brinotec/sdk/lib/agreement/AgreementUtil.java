/*
 * Drives the agreement flow. It fetches the agreement entry from the server and compares its
 * version with the last accepted one kept in shared preferences. It then either reports agreement
 * at once or opens AgreementWebActivity, which later saves the version and fires the stored
 * callback. State is static and shared: init must run before any check so that preferences exists,
 * and only one pending callback is kept. The show methods reuse the same fetch to open the user
 * agreement or privacy policy page without touching that callback.
 */
package com.brinotec.sdk.lib.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brinotec.base.bean.JsonBean;
import com.brinotec.base.job.Action;
import com.brinotec.base.job.Action2;
import com.brinotec.base.job.VoidCallback;
import com.brinotec.base.util.AlertUtil;
import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.api.Api;
import com.brinotec.sdk.lib.callback.ActionListener;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.ui.LogUtils;
import com.brinotec.sdk.lib.util.TimeUtil;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;

import java.util.Map;

import org.json.JSONObject;

public class AgreementUtil {
    private static final String TAG = "AgreementUtil";

    static Context context;
    /**
     * Pending result of the current initCheckAgree; AgreementWebActivity completes it through
     * doAgreementCallback.
     */
    static Action2<Boolean, SDKError> _agreementCallback;
    /**
     * Store named yy_agreement that holds the last accepted version under lastAgreeKey.
     */
    static SharedPreferences preferences;

    final static String lastAgreeKey = "last_agree_version";

    /**
     * Must be called before initCheckAgree or saveAgreement, because both read preferences.
     */
    public static void init(Context context) {
        AgreementUtil.context = context;
        preferences = context.getSharedPreferences("yy_agreement", Activity.MODE_PRIVATE);
    }

    /**
     * Replaces any earlier pending callback, so only the latest caller is answered.
     */
    public static void setAgreementCallback(Action2<Boolean, SDKError> callback) {
        _agreementCallback = callback;
    }

    /**
     * The callback is cleared before it runs, so it fires at most once per registration even if
     * this method is called again. A callback set from inside it is kept. With nothing pending the
     * call does nothing.
     */
    public static void doAgreementCallback(boolean agree, SDKError error) {
        if (_agreementCallback != null) {
            Action2<Boolean, SDKError> callback = _agreementCallback;
            _agreementCallback = null;
            callback.call(agree, error);
        }
    }

    /**
     * Fetches the agreement entry and hands listener an AgreementResult built from the response's
     * result object. It reports an error instead when that object is missing or the request fails.
     * Every listener call is posted to the activity's UI thread, so listeners may touch views.
     */
    public static void getServerAgreementInfo(Activity activity, String url, Map<String, String> args, ActionListener<AgreementResult> listener) {
        Api.getAgreement(url, args)
                .doOnNext(new Action<JsonBean>() {
                    @Override
                    public void call(JsonBean json) {
                        final JSONObject result = json.getObject("result");
                        if (result != null) {
                            // A value of -1 marks a missing timestamp; the timezone defaults to 0
                            // when absent.
                            long timestamp = result.optLong("server_timestamp", -1);
                            if (timestamp != -1) {
                                TimeUtil.fixServerTime(timestamp, result.optInt("server_timezone", 0)); // 从服务器拿到时间，修正本地时间偏差。
                            } else {
                                LogUtils.w(TAG, "Init agree result server_timestamp not exists");
                            }
                            final AgreementResult ar = new AgreementResult(result);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(ar);
                                }
                            });

                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFail(new Exception("invalid server result"));
                                }
                            });
                        }
                    }
                })
                .doOnError(new Action<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(throwable);
                            }
                        });
                    }
                })
                .subscribe();
    }

    /**
     * Uses the default entry API and its arguments.
     */
    public static void initCheckAgree(final Activity activity, Action2<Boolean, SDKError> callback) {
        initCheckAgree(activity, Api.yyAgreementEntryApi, Api.yyAgreementEntryArgs(), callback);
    }

    /**
     * Registers callback, then asks the server for the current agreement version. A stored version
     * equal to it means the user already agreed. Otherwise the agreement page is shown and the
     * callback waits for the page's answer. On failure a dialog offers to quit or retry.
     */
    public static void initCheckAgree(final Activity activity, final String api, final Map<String, String> args, final Action2<Boolean, SDKError> callback) {
        AgreementUtil.setAgreementCallback(callback);
        // Read before the request. The empty default never equals a numeric version, so a first
        // run always goes on to the server's decision.
        final String lastVersion = preferences.getString(lastAgreeKey, "");

        LoadingDialogUtil.showLoading(activity);
        getServerAgreementInfo(activity, api, args, new ActionListener<AgreementResult>() {
            @Override
            public void onSuccess(final AgreementResult agreementResult) {
                LoadingDialogUtil.hideLoading();
                // Already on the UI thread here, so runOnUiThread runs this at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The long version becomes text for the comparison: 3 becomes "3" and
                        // matches a stored "3".
                        String version = agreementResult.getVersion() + "";
                        String url = agreementResult.getUrl();
                        if (version.equals(lastVersion)) {
                            LogUtils.i(TAG, "had agree version:" + lastVersion);
                            AgreementUtil.doAgreementCallback(true, null);
                        } else if (!TextUtils.isEmpty(url) && agreementResult.getBoolean("show", true)) {
                            // 首选协议入口
                            Intent intent = new Intent(activity, AgreementWebActivity.class);
                            // The version travels with the page so it can be saved once the user
                            // agrees. The callback stays pending until then.
                            intent.putExtra(AgreementWebActivity.ENTRY_URL_KEY, url);
                            intent.putExtra(AgreementWebActivity.ENTRY_AGREE_VERSION, version);
                            activity.startActivity(intent);
                        } else {
                            // With no URL, or with show set to false, this is treated as agreed
                            // without a page. The version is not saved, so the server decides
                            // again on the next check.
                            LogUtils.i(TAG, "skip agreement:" + agreementResult.toString());
                            AgreementUtil.doAgreementCallback(true, null);
                        }
                    }
                });
            }

            @Override
            public void onFail(Throwable throwable) {
                LoadingDialogUtil.hideLoading();
                // The first VoidCallback finishes the host activity and leaves the callback
                // unanswered. The second reruns the whole check with the same arguments and
                // callback.
                AlertUtil.showAlertDialog(activity,
                        YYSDKManager.get().getString(R.string.yy_string_init_agree_fail_title),
                        YYSDKManager.get().getString(R.string.yy_string_init_agree_fail_message),
                        YYSDKManager.get().getString(R.string.yy_string_init_agree_fail_btn_negative),
                        YYSDKManager.get().getString(R.string.yy_string_init_agree_fail_btn_positive),
                        new VoidCallback() {
                            @Override
                            public void onAction() {
                                activity.finish();
                            }
                        },
                        new VoidCallback() {
                            @Override
                            public void onAction() {
                                initCheckAgree(activity, api, args, callback);
                            }
                        });
            }
        });
    }

    /**
     * Stores the accepted version string; null removes it, so the next check compares against the
     * empty default again. apply writes asynchronously, and any error is only printed.
     */
    public static void saveAgreement(String version) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            if (version != null) {
                editor.putString(lastAgreeKey, version);
            } else {
                editor.remove(lastAgreeKey);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the default entry API and its arguments.
     */
    public static void showUserAgreement(Activity activity) {
        showUserAgreement(activity, Api.yyAgreementEntryApi, Api.yyAgreementEntryArgs());
    }

    /**
     * Fetches the entry again and opens its user agreement URL in AgreementWebActivity with
     * close-on-back set, so the user can leave the page. An empty URL or a failed request only
     * shows a toast.
     */
    public static void showUserAgreement(final Activity activity, String api, final Map<String, String> args) {
        LoadingDialogUtil.showLoading(activity);
        getServerAgreementInfo(activity, api, args, new ActionListener<AgreementResult>() {
            @Override
            public void onSuccess(final AgreementResult agreementResult) {
                LoadingDialogUtil.hideLoading();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = agreementResult.getUserAgreementUrl();
                        if (TextUtils.isEmpty(url)) {
                            ToastUtil.showToast(YYSDKManager.get().getString(R.string.yy_string_load_user_agreement_failed));
                        } else {
                            Intent intent = new Intent(activity, AgreementWebActivity.class);
                            intent.putExtra(AgreementWebActivity.ENTRY_URL_KEY, url);
                            intent.putExtra(AgreementWebActivity.CLOSE_ON_BACK_KEY, true);
                            activity.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFail(Throwable throwable) {
                LoadingDialogUtil.hideLoading();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(YYSDKManager.get().getString(R.string.yy_string_network_error));
                    }
                });
            }
        });
    }

    public static void showPrivacyPolicy(Activity activity) {
        showPrivacyPolicy(activity, Api.yyAgreementEntryApi, Api.yyAgreementEntryArgs());
    }

    /**
     * Same flow as showUserAgreement, but opens the privacy policy URL.
     */
    public static void showPrivacyPolicy(final Activity activity, String api, final Map<String, String> args) {
        LoadingDialogUtil.showLoading(activity);
        getServerAgreementInfo(activity, api, args, new ActionListener<AgreementResult>() {
            @Override
            public void onSuccess(final AgreementResult agreementResult) {
                LoadingDialogUtil.hideLoading();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = agreementResult.getPrivacyPolicyUrl();
                        if (TextUtils.isEmpty(url)) {
                            ToastUtil.showToast(YYSDKManager.get().getString(R.string.yy_string_load_privacy_policy_failed));
                        } else {
                            Intent intent = new Intent(activity, AgreementWebActivity.class);
                            intent.putExtra(AgreementWebActivity.ENTRY_URL_KEY, url);
                            intent.putExtra(AgreementWebActivity.CLOSE_ON_BACK_KEY, true);
                            activity.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFail(Throwable throwable) {
                LoadingDialogUtil.hideLoading();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(YYSDKManager.get().getString(R.string.yy_string_network_error));
                    }
                });
            }
        });
    }
}
