/*
 * Robolectric tests of the SDK's bind flow, where a logged-in user links another sign-in identity
 * through BindMenuActivity and each outcome lands in the HostCallback fields login, bind, user and
 * error. A test first gets the host from SdkTestSupport.startInitialized (visitor() does this and
 * also logs in as a visitor). Then login() and bindMenu() call YYSDKManager, take the intent it
 * started from the current activity and build that screen with setup(), since Robolectric records
 * started activities without running them. googleAnswers plays back the Google sign-in result, and
 * each helper clears the host field it later waits on, so waitFor sees only the answer to the new
 * call.
 */
package com.brinotec.sdk.lib.ui;

import static com.brinotec.sdk.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.SdkTestSupport;
import com.brinotec.sdk.lib.SdkTestSupport.HostCallback;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.api.Api;
import com.brinotec.sdk.lib.platform.Platform;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * Set at the start of each test by SdkTestSupport.startInitialized; the helpers and assertions
     * read and reset its answer fields.
     */
    private HostCallback host;

    /** Logs in through the login menu (its platform extra starts that login at once). */
    private LoginMenuActivity login(Platform platform) throws Exception {
        // Cleared so the wait below sees this login's answer; in
        // identityOfAnotherUserShowsAccountExistsAndNoBind an earlier Google login has already set
        // it to true.
        host.login = null;
        YYSDKManager.get().login(platform);
        LoginMenuActivity menu = Robolectric.buildActivity(LoginMenuActivity.class,
                shadowOf(SdkTestSupport.current()).getNextStartedActivity()).setup().get();
        // Only the visitor login finishes without another screen; for GOOGLE and INHERIT the
        // caller feeds the sign-in result to the returned menu and does its own waiting.
        if (platform == Platform.VISITOR) {
            waitFor(() -> host.login != null);
            assertTrue(host.login);
        }
        return menu;
    }

    private void visitor() throws Exception {
        host = SdkTestSupport.startInitialized();
        login(Platform.VISITOR);
    }

    private BindMenuActivity bindMenu() {
        // Reset for the same reason as host.login in login(): a second bindMenu in one test would
        // otherwise see the first menu's answer.
        host.bind = null;
        YYSDKManager.get().bind();
        Intent intent = shadowOf(SdkTestSupport.current()).getNextStartedActivity();
        assertEquals(BindMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BindMenuActivity.class, intent).setup().get();
    }

    /** Google's sign-in screen (request 9002) answers with an account whose id token is idToken. */
    private void googleAnswers(BindMenuActivity menu, String idToken) {
        menu.findViewById(R.id.yy_layout_id_google_bind).performClick();
        IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(9002, started.requestCode);
        // The id is derived from the token, so "bind-google-1" comes back with the id
        // "g-bind-google-1".
        Intent data = new Intent().putExtra(SignInStandInActivity.EXTRA_ID, "g-" + idToken)
                .putExtra(SignInStandInActivity.EXTRA_ID_TOKEN, idToken);
        // Delivers the result to the menu's onActivityResult as if Google's screen had closed with
        // RESULT_OK.
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void visitorBindsAppleThroughTheRedirect() throws Exception {
        visitor();
        // Kept to prove below that binding changes the visitor's grant type but not its user id.
        String visitorId = host.user.getId();
        BindMenuActivity menu = bindMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.yy_layout_id_apple_bind).getVisibility());
        menu.findViewById(R.id.yy_layout_id_apple_bind).performClick();
        IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(9101, started.requestCode);
        // Robolectric does not run the activity the menu started, so the test builds it from that
        // intent.
        AppleLoginWebActivity web = Robolectric.buildActivity(AppleLoginWebActivity.class, started.intent).setup().get();
        assertTrue(shadowOf(web.mWebView).getLastLoadedUrl().startsWith("https://appleid.apple.com/auth/authorize"));
        // Apple's page redirects with the code and id token in the fragment.
        shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView,
                YYSDKManager.get().getString("apple_login_redirect_url") + "#code=c1&id_token=bind-apple-1");
        assertTrue(web.isFinishing());
        // The web screen's result is handed back by hand, with the code and intent it set before
        // finishing.
        shadowOf(menu).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        waitFor(() -> host.bind != null);
        assertTrue(host.bind);
        assertEquals(visitorId, host.user.getId());
        assertEquals("apple", host.user.getGrantType());
        assertEquals(Platform.APPLE, YYSDKManager.get().getCurrentPlatform());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void inheritUserBindsGoogle() throws Exception {
        visitor();
        String account = host.user.getAccount();
        boolean[] set = {false};
        // Registering a password for the visitor account lets that account be logged into again as
        // INHERIT; the one-element array lets the lambda flag that onNext ran.
        Api.visitorRegister("pw-1").doOnNext(b -> set[0] = true).subscribe();
        waitFor(() -> set[0]);
        LoginMenuActivity menu = login(Platform.INHERIT);
        // Feeds the inherit screen's answer straight in: request 9600, result code 1, the
        // visitor's account as the code and the registered password.
        menu.onActivityResult(9600, 1, new Intent().putExtra("inherit_code", account).putExtra("inherit_pwd", "pw-1"));
        waitFor(() -> host.login != null);
        assertTrue(host.login);
        assertEquals(Platform.INHERIT, YYSDKManager.get().getCurrentPlatform());

        googleAnswers(bindMenu(), "bind-google-1");
        waitFor(() -> host.bind != null);
        assertTrue(host.bind);
        // The bound user keeps the account it inherited, while the current platform moves from
        // INHERIT to GOOGLE.
        assertEquals(account, host.user.getAccount());
        assertEquals(Platform.GOOGLE, YYSDKManager.get().getCurrentPlatform());
    }

    @Test
    public void identityOfAnotherUserShowsAccountExistsAndNoBind() throws Exception {
        host = SdkTestSupport.startInitialized();
        LoginMenuActivity menu = login(Platform.GOOGLE);
        // The Google user owns "bind-google-taken" first.
        IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(SignInStandInActivity.EXTRA_ID, "g").putExtra(SignInStandInActivity.EXTRA_ID_TOKEN, "bind-google-taken"));
        waitFor(() -> host.login != null);
        assertTrue(host.login);
        // A user of another platform gets -1 and no screen.
        shadowOf(SdkTestSupport.current()).clearNextStartedActivities();
        YYSDKManager.get().bind();
        // Checked without waitFor, so the refusal must reach the host during the bind() call
        // itself.
        assertEquals(Boolean.FALSE, host.bind);
        assertEquals(-1, host.error.getCode());
        assertNull(shadowOf(SdkTestSupport.current()).getNextStartedActivity());

        YYSDKManager.get().logout();
        // After logout, the visitor's bind uses the token the Google user already owns.
        login(Platform.VISITOR);
        googleAnswers(bindMenu(), "bind-google-taken");
        // The refusal shows as a toast with the account-exists string; host.bind stays null
        // because no answer is reported at all, and the visitor keeps its platform.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && YYSDKManager.get().getString(R.string.yy_string_auth_account_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(host.bind);
        assertEquals(Platform.VISITOR, YYSDKManager.get().getCurrentPlatform());
    }

    @Test
    public void closeAndBackCancelAndAppleCanBeHidden() throws Exception {
        visitor();
        // Set before the menu is built, so the Apple row is laid out as GONE.
        YYSDKManager.get().setAppleHidden(true);
        BindMenuActivity menu = bindMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.yy_layout_id_apple_bind).getVisibility());
        menu.findViewById(R.id.yy_id_btn_bind_close).performClick();
        assertEquals(Boolean.FALSE, host.bind);
        // Closing and pressing back both report false with code 1000001.
        assertEquals(1000001, host.error.getCode());

        // A new menu, since the close button finished the first one.
        menu = bindMenu();
        menu.onBackPressed();
        assertEquals(Boolean.FALSE, host.bind);
        assertEquals(1000001, host.error.getCode());
        assertTrue(menu.isFinishing());
    }
}
