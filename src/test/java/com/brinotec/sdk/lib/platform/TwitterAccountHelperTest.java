/*
 * Tests Twitter login through YYSDKManager.login(Platform.TWITTER), which opens LoginMenuActivity,
 * and the menu starts Twitter authorization for a result. A canceled authorization only toasts its
 * error text and leaves login unreported. A successful one logs in with the Twitter grant type.
 * Once a session is active, the next login skips authorization and reaches the same server user.
 */
package com.brinotec.sdk.lib.platform;

import static com.brinotec.sdk.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brinotec.sdk.lib.SdkTestSupport;
import com.brinotec.sdk.lib.SdkTestSupport.HostCallback;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.api.User;
import com.brinotec.sdk.lib.ui.LoginMenuActivity;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.AuthStandInActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterAccountHelperTest {

    /** login(Platform.TWITTER) as the game calls it: the menu it opens starts the Twitter login. */
    private static LoginMenuActivity loginMenu() {
        Activity current = SdkTestSupport.current();
        YYSDKManager.get().login(Platform.TWITTER);
        // getNextStartedActivity removes the menu intent from the current activity, so each call
        // to loginMenu sees only its own intent.
        Intent intent = shadowOf(current).getNextStartedActivity();
        assertEquals(LoginMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginMenuActivity.class, intent).setup().get();
    }

    @Test
    public void loginAuthorizesThenLogsInAndLaterUsesTheActiveSession() throws Exception {
        HostCallback host = SdkTestSupport.startInitialized();
        // Clearing the active session makes the first menu authorize.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);

        // A failed authorization only toasts; the menu stays for another choice.
        LoginMenuActivity menu = loginMenu();
        ShadowActivity.IntentForResult auth = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(TwitterAuthClient.REQUEST_CODE, auth.requestCode);
        // A canceled result carrying EXTRA_ERROR: the menu toasts "denied" and reports nothing.
        shadowOf(menu).receiveResult(auth.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(AuthStandInActivity.EXTRA_ERROR, "denied"));
        assertEquals("denied", ShadowToast.getTextOfLatestToast());
        assertNull(host.login);

        menu = loginMenu();
        auth = shadowOf(menu).getNextStartedActivityForResult();
        // Token, secret, user id 9 and name make up a successful authorization, which then logs in
        // with the server.
        shadowOf(menu).receiveResult(auth.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AuthStandInActivity.EXTRA_TOKEN, "tw-token").putExtra(AuthStandInActivity.EXTRA_SECRET, "s")
                .putExtra(AuthStandInActivity.EXTRA_USER_ID, 9L).putExtra(AuthStandInActivity.EXTRA_USER_NAME, "tw"));
        waitFor(() -> host.login != null);
        assertTrue(host.login);
        assertEquals(User.GRANT_TWITTER, host.user.getGrantType());
        String userId = host.user.getId();

        // The session is now active: the next Twitter login goes to the server at once.
        host.login = null;
        menu = loginMenu();
        // No authorization was started after the menu itself.
        assertEquals(LoginMenuActivity.class.getName(),
                shadowOf(menu).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        waitFor(() -> host.login != null);
        assertTrue(host.login);
        // The session-based login returns the same server user id as the first login did.
        assertEquals(userId, host.user.getId());
    }
}
