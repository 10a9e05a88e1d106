/*
 * The start: Robolectric plays Android and launches MainActivity as the launcher would, and this
 * example plays the Unity host's part, calling what the game's scripts call, and prints what
 * happens. Kept out of the test suite. Run it with: mvn -q test-compile exec:java
 */
package com.pellevel.ophelper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.agreement.AgreementWebActivity;
import com.brinotec.sdk.lib.api.User;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.callback.YYSDKCallback;
import com.brinotec.sdk.lib.ui.LoginMenuActivity;
import com.brinotec.stub.SdkServerStandIn;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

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

            Thread gameThread = new Thread(() -> {
                throw new IllegalStateException("crash on a game thread");
            }, "game-thread");
            gameThread.start();
            gameThread.join();
            System.out.println("Unity received: " + UnityPlayer.lastMessage.split("\n")[0]);

            SdkServerStandIn.start(SdkServerStandIn.DEFAULT_PORT);
            System.out.println("SDK server stand-in on 127.0.0.1:" + SdkServerStandIn.DEFAULT_PORT);
            Game game = new Game();
            // The game's init: host "" means the yy_base_hosts setting.
            YYSDKManager.get().init(activity, "demo-project", "demo-key", "", game);
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || game.done);
            Intent page = shadowOf(activity).getNextStartedActivity();
            if (page != null) {
                System.out.println("agreement page opens: " + page.getStringExtra(AgreementWebActivity.ENTRY_URL_KEY));
                AgreementWebActivity web = Robolectric.buildActivity(AgreementWebActivity.class, page).setup().get();
                // What the page's "agree" button calls.
                web.onWebResult("{\"action\":\"agreement\",\"param\":\"1\"}");
            }
            waitFor(() -> game.done);

            // The player taps "Guest" on the login menu that login() opens.
            game.done = false;
            YYSDKManager.get().login();
            Intent menuIntent = shadowOf(activity).getNextStartedActivity();
            System.out.println("login menu opens: " + menuIntent.getComponent().getClassName());
            LoginMenuActivity menu = Robolectric.buildActivity(LoginMenuActivity.class, menuIntent).setup().get();
            menu.findViewById(R.id.yy_layout_id_visitor_login).performClick();
            waitFor(() -> game.done);

            game.done = false;
            YYSDKManager.get().getUserInfo();
            waitFor(() -> game.done);

            game.done = false;
            YYSDKManager.get().logout();
            waitFor(() -> game.done);
        }

        /** Runs the main looper until the condition holds, at most ten seconds. */
        private static void waitFor(BooleanSupplier condition) throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        }
    }

    /** The game's callback: prints each result and marks the last one received. */
    static class Game implements YYSDKCallback {
        volatile boolean done;

        private void print(String line) {
            System.out.println(line);
            done = true;
        }

        @Override
        public void onInit(boolean isSuccess, SDKError error) {
            print("onInit: " + isSuccess + (error != null ? " " + error : ""));
        }

        @Override
        public void onLogin(boolean isSuccess, User user, SDKError error) {
            print("onLogin: " + isSuccess + " " + (user != null ? user : error));
        }

        @Override
        public void onLogout() {
            print("onLogout");
        }

        @Override
        public void onBind(boolean isSuccess, User user, SDKError error) {
            print("onBind: " + isSuccess + " " + (user != null ? user : error));
        }

        @Override
        public void onGetUser(boolean isSuccess, User user, SDKError error) {
            print("onGetUser: " + isSuccess + " " + (user != null ? user : error));
        }

        @Override
        public void onPay(boolean isSuccess, JSONObject payResult, SDKError error) {
            print("onPay: " + isSuccess + " " + (payResult != null ? payResult : error));
        }
    }
}
