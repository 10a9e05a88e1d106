/*
 * Asks the user for those of the given runtime permissions that are not yet granted. It returns
 * without doing anything below Android 6.0, on null or empty input, or when every permission is
 * already held.
 */
package com.zenbevio.reqpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static void requestPermissions(String[] permissions, Activity activity) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            if (permissions == null || permissions.length == 0 || activity == null) {
                return;
            }
            List<String> permissionList = new ArrayList<>();
            for (String p : permissions) {
                // Null entries are skipped rather than passed to the permission check.
                if (p != null && activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(p);
                }
            }
            if (permissionList.isEmpty())  {
                return;
            }
            // The outcome arrives in the Activity's onRequestPermissionsResult with this request
            // code.
            activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]), 52535);
        } catch (Exception e) {

        }
    }
}
