/*
 * Shows a simple two-button alert dialog over an activity. The dialog can only be left through its
 * buttons, each of which dismisses it and runs its callback.
 */
package com.brinotec.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brinotec.base.job.VoidCallback;

public class AlertUtil {

    /**
     * Builds and shows the dialog on the activity's UI thread, so it may be called from any
     * thread. A null callback leaves its button only dismissing the dialog.
     */
    public static void showAlertDialog(final Activity activity, final String title, final String message,
                                       final String negativeText, final String positiveText,
                                       final VoidCallback onNegative, final VoidCallback onPositive) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (onNegative != null) {
                                    onNegative.onAction();
                                }
                            }
                        })
                        .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (onPositive != null) {
                                    onPositive.onAction();
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
