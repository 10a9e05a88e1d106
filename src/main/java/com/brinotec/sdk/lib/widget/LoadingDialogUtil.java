/*
 * Keeps one shared loading dialog and shows or hides it from any thread by posting the work to the
 * UI thread, in the order asked. A show call for a different Activity closes the old dialog and
 * builds a new one. hideLoading only dismisses, keeping the instance for the next show.
 */
package com.brinotec.sdk.lib.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LoadingDialogUtil {
    /**
     * 是否使用Sdk提供的加载弹窗
     */
    public static boolean useSdkLoading = true;


    /**
     * @描述：显示loading
     */
    public static void showLoading(Activity activity) {
        if (useSdkLoading)
            showLoading(activity, null);
    }

    /**
     * @描述：start loading
     */
    private static void showLoading(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the dialog only when it belongs to this Activity; otherwise the old one
                // is dismissed and replaced.
                if (loadingDialog==null||activity!=loadingDialog.getActivity()){
                    if(loadingDialog!=null)loadingDialog.dismiss();
                    loadingDialog=LoadingDialog.create(activity);
                }
                if (loadingDialog != null)
                    loadingDialog.show(msg == null ? "Loading..." : msg);
            }
        });
    }

    /**
     * @描述：stop loading
     */
    public static void hideLoading() {
        // Off the UI thread, a show posted just before may not have run yet, so the hide is
        // posted behind it and runs there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            return;
        }
        // Copied once so the posted task acts on this same dialog even if the field is replaced;
        // isShowing is checked again on the UI thread because the state may change before the task
        // runs.
        final LoadingDialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
        }
    }


    private static void releaseLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private static LoadingDialog loadingDialog;

}
