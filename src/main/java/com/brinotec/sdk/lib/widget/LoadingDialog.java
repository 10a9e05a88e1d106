/*
 * Builds a small, centered loading dialog over a given Activity. The static create factory is the
 * only way to get one. The constructor applies the theme, inflates the layout, blocks cancellation
 * and makes the window transparent, so callers only decide when to show it, with or without a
 * message, and when to dismiss it.
 */
package com.brinotec.sdk.lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinotec.sdk.lib.R;

public class LoadingDialog extends Dialog {
    public Activity getActivity() {
        return activity;
    }

    /**
     * Activity the dialog was built for; LoadingDialogUtil compares it to decide whether this
     * instance can be reused.
     */
    private Activity activity;

    public static LoadingDialog create(Activity activity) {
        return new LoadingDialog(activity);
    }

    private LoadingDialog(Activity activity) {
        this(activity, R.style.yy_loading_dialog);
    }

    private LoadingDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.yy_loading_dialog, null, false)
                , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches never close it; only a dismiss call from code does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // Transparent background and translucent format leave only the inflated layout visible,
        // centered at its own size.
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Sets the loading message text and shows the dialog.
     */
    public void show(String msg) {
        // Looks up the view in the layout set by the constructor; because it touches views, this
        // must run on the UI thread.
        TextView tvMsg = findViewById(R.id.tv_loading_msg);
        tvMsg.setText(msg);
        super.show();
    }
}
