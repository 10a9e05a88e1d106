/*
 * Checks that starting MainActivity makes it the SDK's current activity and installs a default
 * uncaught-exception handler, which sends a crash to UnityPlayer and then passes it on to the
 * handler set before it.
 */
package com.pellevel.ophelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinotec.sdk.lib.YYSDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startReachesSdkAndReportsCrashesToUnity() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        // Put in place before the activity is built, so it is the earlier handler that
        // MainActivity's handler must chain to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, YYSDKManager.get().getCurActivity());

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        worker.start();
        // Joining waits until the worker has died and the handler has run, so lastMessage is
        // already set.
        worker.join();
        String message = UnityPlayer.lastMessage;
        assertTrue(message, message.startsWith("Logic.HandleNativeException: Thread : Thread[worker"));
        assertTrue(message, message.contains("IllegalStateException: boom"));
        // The handler that was there before still gets the crash (on a device it ends the process).
        assertEquals("boom", passedOn[0].getMessage());
        // Restores the JVM-wide handler for the tests that run after this one.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
