/*
 * Produces an identifier string for this install and caches it in PrefsUtil under "uniqueID".
 * getUniqueID returns the cached value and calls genUniqueID only when that value is empty. Later
 * calls therefore return the same string until the preference is removed.
 */
package com.brinotec.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class DeviceUtil {
    private static String TAG = "DeviceUtil";

    public static String getUniqueID(Context context) {
        String unique = PrefsUtil.get(context).getString("uniqueID", "");
        if (TextUtils.isEmpty(unique)) {
            unique = genUniqueID(context);
            PrefsUtil.get(context).putString("uniqueID", unique);
        }
        return unique;
    }

    public static String genUniqueID(Context context) {
        try {
            String deviceInfo = Build.BOARD + "|" + Build.BRAND + "|" + Build.PRODUCT + "|" + Build.DEVICE + "|" + Build.HARDWARE + "|" + Build.MODEL;
            Log.i(TAG, "DeviceInfo:" + deviceInfo);

            Log.i(TAG, "requestAndroidId");
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Only a non-empty Android ID that differs from the three listed values is used.
            // Otherwise, or if anything above throws, control falls through to the random UUID.
            if (!TextUtils.isEmpty(androidId) && !TextUtils.equals("000000000000000", androidId) && !TextUtils.equals("00000000000000", androidId) && !TextUtils.equals("9774d56d682e549c", androidId)) {
                Log.i(TAG, "AndroidId:" + androidId);
                // The crypt16 digest of the build fields joined with "|" is placed in front of the
                // raw Android ID.
                String uniqueId = MD5Util.crypt16(deviceInfo) + androidId;
                Log.i(TAG, "GenUniqueId By DeviceInfo+AndroidId:" + uniqueId);
                return uniqueId;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stripping the dashes turns the 36-character UUID text into 32 hex characters.
        String uniqueId = UUID.randomUUID().toString().replace("-","");
        Log.i(TAG, "GenUniqueId By UUID.randomUUID:" + uniqueId);
        return uniqueId;
    }
}
