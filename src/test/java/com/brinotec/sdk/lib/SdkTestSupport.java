/*
 * Helpers that give each test the state of a new process. resetSdk clears YYSDKManager and the
 * UserManager singleton, and server() starts SdkServerStandIn on its default port. startMain and
 * startInitialized build MainActivity and run init with a HostCallback that records each result.
 * The SDK delivers its callbacks through the main looper, so waitFor runs that looper while it
 * polls. startLoggedInVisitor builds the LoginMenuActivity that login started so the visitor login
 * can finish.
 */
package com.brinotec.sdk.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.brinotec.sdk.lib.api.User;
import com.brinotec.sdk.lib.api.UserManager;
import com.brinotec.sdk.lib.callback.SDKError;
import com.brinotec.sdk.lib.callback.YYSDKCallback;
import com.brinotec.stub.SdkServerStandIn;
import com.pellevel.ophelper.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: the server stand-in, a fresh SDK per test, the host's callback, and waiting
 * for work that comes back through the main looper.
 */
public final class SdkTestSupport {
    public static final String PROJECT_ID = "p-test";
    public static final String APP_KEY = "k-test";

    private SdkTestSupport() {
    }

    /** The host's callback: keeps what each result reported. */
    public static class HostCallback implements YYSDKCallback {
        /**
         * The fields are boxed Booleans that stay null until the matching callback fires, which
         * lets waitFor tell no answer yet from false.
         */
        public Boolean init, login, bind, getUser, pay;
        public int logouts;
        public User user;
        /**
         * user and error are shared by several callbacks, so they hold whatever the latest
         * callback reported.
         */
        public SDKError error;
        public JSONObject payResult;

        @Override
        public void onInit(boolean isSuccess, SDKError error) {
            this.init = isSuccess;
            this.error = error;
        }

        @Override
        public void onLogin(boolean isSuccess, User user, SDKError error) {
            this.login = isSuccess;
            this.user = user;
            this.error = error;
        }

        @Override
        public void onLogout() {
            logouts++;
        }

        @Override
        public void onBind(boolean isSuccess, User user, SDKError error) {
            this.bind = isSuccess;
            this.user = user;
            this.error = error;
        }

        @Override
        public void onGetUser(boolean isSuccess, User user, SDKError error) {
            this.getUser = isSuccess;
            this.user = user;
            this.error = error;
        }

        @Override
        public void onPay(boolean isSuccess, JSONObject payResult, SDKError error) {
            this.pay = isSuccess;
            this.payResult = payResult;
            this.error = error;
        }
    }

    /**
     * startMain calls it, and startInitialized calls it again to set the server's agreement
     * version.
     */
    public static SdkServerStandIn server() throws Exception {
        return SdkServerStandIn.start(SdkServerStandIn.DEFAULT_PORT);
    }

    /** Drops the SDK's singletons, so each test starts as a new process would. */
    public static void resetSdk() throws Exception {
        YYSDKManager.destroy();
        // The static field is set reflectively with a null target, so the stored UserManager
        // instance is cleared, as in a new process.
        Field userManager = UserManager.class.getDeclaredField("mInstance");
        userManager.setAccessible(true);
        userManager.set(null, null);
    }

    public static MainActivity startMain() throws Exception {
        resetSdk();
        server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity up and init done with the agreement's current version already agreed. */
    public static HostCallback startInitialized() throws Exception {
        MainActivity activity = startMain();
        // commit writes at once, so the agreed version is stored before init runs; the server's
        // version is set to the same 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("yy_agreement", Context.MODE_PRIVATE)
                .edit().putString("last_agree_version", "1").commit();
        server().setAgreementVersion(1);
        HostCallback host = new HostCallback();
        YYSDKManager.get().init(activity, PROJECT_ID, APP_KEY, null, host);
        waitFor(() -> host.init != null);
        assertTrue(host.init);
        return host;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The ten seconds are measured with System.currentTimeMillis; once the limit passes, the
        // assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results between idles.
            Thread.sleep(5);
        }
        // A last idle runs anything posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity current() {
        return YYSDKManager.get().getCurActivity();
    }

    /** startInitialized, then a visitor login through the login menu, as the game asks for it. */
    public static HostCallback startLoggedInVisitor() throws Exception {
        HostCallback host = startInitialized();
        YYSDKManager.get().login(com.brinotec.sdk.lib.platform.Platform.VISITOR);
        android.content.Intent menu = shadowOf(current()).getNextStartedActivity();
        // Building the menu with setup() runs it, and it logs the visitor in without a tap.
        Robolectric.buildActivity(com.brinotec.sdk.lib.ui.LoginMenuActivity.class, menu).setup();
        waitFor(() -> host.login != null);
        assertTrue(host.login);
        return host;
    }
}
