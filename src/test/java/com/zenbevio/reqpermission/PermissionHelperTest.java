/*
 * Checks that PermissionHelper.requestPermissions asks, with request code 52535, only for the
 * permissions not yet granted, skipping null entries, and asks nothing when every one is granted.
 */
package com.zenbevio.reqpermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pellevel.ophelper.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void asksOnlyForThePermissionsNotYetGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Granted on the application, so the second activity built below also has CAMERA.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, null}, activity);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(52535, request.requestCode);

        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, granted);
        // Null because no request was made.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
