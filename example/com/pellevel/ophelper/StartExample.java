/*
 * The start: Robolectric plays Android and launches MainActivity as the launcher would, and this
 * example plays the Unity host's part, calling what the game's scripts call, and prints what
 * happens. Kept out of the test suite. Run it with: mvn -q test-compile exec:java
 */
package com.pellevel.ophelper;

import com.brinotec.sdk.lib.YYSDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class StartExample {
    public static void main(String[] args) throws InterruptedException {
        // Run in a thread group under the system's, as an app process is, so that crashes reach the
        // default handler MainActivity installs rather than the launcher's own group.
        ThreadGroup system = Thread.currentThread().getThreadGroup();
        while (system.getParent() != null) {
            system = system.getParent();
        }
        Result[] results = new Result[1];
        Thread app = new Thread(new ThreadGroup(system, "app"), () -> results[0] = JUnitCore.runClasses(Host.class));
        app.start();
        app.join();
        Result result = results[0];
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        // Robolectric's main thread is not a daemon: leave explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("MainActivity is up: " + activity.getComponentName().getClassName());
            System.out.println("YYSDKManager.getCurActivity() is MainActivity: "
                    + (YYSDKManager.get().getCurActivity() == activity));

            Thread game = new Thread(() -> {
                throw new IllegalStateException("crash on a game thread");
            }, "game-thread");
            game.start();
            game.join();
            System.out.println("Unity received: " + UnityPlayer.lastMessage.split("\n")[0]);
        }
    }
}
