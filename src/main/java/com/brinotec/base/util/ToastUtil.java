/*
 * Shows toasts one at a time: each new toast cancels the previous one, which is held in lastToast.
 * The Context from init, or the application context of the latest explicit call, is kept in
 * mContext and used by the overloads that take none.
 */
package com.brinotec.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * toast 工具类
 */
public class ToastUtil {
    private static Context mContext;
    private static Toast lastToast;

    public static void showToast(int resId) {
        // Before init or any explicit call, mContext is null and this overload shows nothing.
        if (mContext != null) {
            String text = mContext.getString(resId);
            showToast(text, Toast.LENGTH_SHORT);
        }

    }

    public static void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text, int duration) {
        // Like showToast(int), shows nothing before init or any explicit call.
        if (mContext != null)
            showToast(mContext, text, duration);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        // The given context's application context replaces the stored one for later calls, so no
        // Activity is kept.
        mContext = context.getApplicationContext();
        Toast toast = Toast.makeText(context, text, duration);
        // Cancelling first makes a new toast replace the visible one instead of queueing after it.
        if (lastToast != null) {
            try {
                lastToast.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        lastToast = toast;
        toast.show();
    }

    public static void init(Context context) {
        mContext = context;
    }


}
