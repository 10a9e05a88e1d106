/*
 * Relaunches the app from scratch. It reads the current Unity activity by reflection, starts the
 * package's launch intent in a cleared new task, finishes the old activity and then ends this
 * process.
 */
package com.pellevel.restartapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

public class RestartApp {
    private static Activity getUnityActivity() {
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            if (null == unityPlayerClass) return null;
            Field field = unityPlayerClass.getDeclaredField("currentActivity");
            // currentActivity is static, so the object passed to get is ignored; any lookup
            // failure returns null.
            return (Activity) field.get(unityPlayerClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void restartApplication() {
        Activity activity = RestartApp.getUnityActivity();
        if (null == activity) return;

        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // CLEAR_TASK with NEW_TASK removes the existing activities of the task before the launch
        // activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
        // Ends this process right after the launch request, so no state from the old run stays in
        // memory.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
