/*
 * Checks that RestartApp.restartApplication, given no activity, finds the running MainActivity,
 * starts it again in a new cleared task, finishes the old one and kills the process, which
 * Robolectric's ShadowProcess only records.
 */
package com.pellevel.restartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.pellevel.ophelper.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class RestartAppTest {
    @Test
    public void restartLaunchesTheAppInANewClearedTaskFromTheUnityActivity() {
        MainActivity unity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RestartApp.restartApplication();
        Intent launch = shadowOf(unity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Compared as a whole, so any flag beyond these two fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags());
        assertTrue(unity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
