/*
 * Drives the SDK's login flows under Robolectric. Each test starts an initialised SDK with a
 * HostCallback, calls login through YYSDKManager, and builds the LoginMenuActivity that call
 * started. It then builds any screen the menu starts for a result and hands that screen's result
 * back through onActivityResult. Outcomes are read from HostCallback fields once waitFor has run
 * the main looper until the callback arrives. requested() stores the IntentForResult that answer()
 * needs, so for each screen requested must run before answer.
 */
package com.brinotec.sdk.lib;

import static com.brinotec.sdk.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.SdkTestSupport.HostCallback;
import com.brinotec.sdk.lib.api.Api;
import com.brinotec.sdk.lib.api.User;
import com.brinotec.sdk.lib.api.UserManager;
import com.brinotec.sdk.lib.platform.Platform;
import com.brinotec.sdk.lib.ui.AppleLoginWebActivity;
import com.brinotec.sdk.lib.ui.InheritInputActivity;
import com.brinotec.sdk.lib.ui.LoginMenuActivity;
import com.brinotec.sdk.lib.widget.LoadingDialog;
import com.brinotec.sdk.lib.widget.LoadingDialogUtil;
import com.facebook.AccessToken;
import com.facebook.login.LoginStandInActivity;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced on each start; tests set its login field back to null before another attempt
     * because awaitLogin waits for a non-null value.
     */
    private HostCallback host;
    private Activity main;
    /**
     * Set by requested() and read by answer(), so each answer goes to the screen most recently
     * requested from that menu.
     */
    private IntentForResult request;

    @Before
    public void start() throws Exception {
        // Clears the Facebook token left by an earlier test, so a Facebook login only skips its
        // screen when a test sets a token itself.
        AccessToken.setCurrentAccessToken(null);
        // current() is the activity the SDK tracks after init; login() starts the menu from it,
        // and menu() reads that start from main.
        host = SdkTestSupport.startInitialized();
        main = SdkTestSupport.current();
    }

    @After
    public void loadingBack() {
        // Turns the SDK loading dialog back on after each test, undoing the useSdkLoading(false)
        // that the Facebook test sets.
        YYSDKManager.get().useSdkLoading(true);
    }

    /** The login menu that login() or login(platform) opened. */
    private LoginMenuActivity menu() {
        // getNextStartedActivity removes the intent from the queue, so each menu() call needs its
        // own login() call before it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginMenuActivity.class.getName(), intent.getComponent().getClassName());
        // setup() creates, starts, resumes and shows the menu, so its clicks and its result
        // handling run as they would on a device.
        return Robolectric.buildActivity(LoginMenuActivity.class, intent).setup().get();
    }

    /** The screen the menu started for a result (kept in request). */
    private Intent requested(Activity menu) {
        request = shadowOf(menu).getNextStartedActivityForResult();
        return request.intent;
    }

    /** Hands the menu the result that screen finished with, as Android would. */
    private void answer(Activity menu, int resultCode, Intent data) {
        // Reuses the request code the menu chose, so the result reaches the handler for the screen
        // the menu started.
        shadowOf(menu).callOnActivityResult(request.requestCode, resultCode, data);
    }

    private void answer(Activity menu, Activity screen) {
        // Forwards what the built screen passed to setResult, as the inherit and Apple tests do
        // after the screen submits or finishes.
        answer(menu, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private User awaitLogin() throws Exception {
        // The onLogin callback comes back through the main looper, which waitFor keeps running
        // until the callback fires.
        waitFor(() -> host.login != null);
        // The message is host.error, so a failed login prints the SDK's error instead of a bare
        // false.
        assertTrue(String.valueOf(host.error), host.login);
        return host.user;
    }

    private static void tap(Activity activity, int id) {
        // performClick runs the click listener at once on the test thread, with no looper step
        // needed.
        activity.findViewById(id).performClick();
    }

    private static String text(int resId) {
        // Resolves text through the SDK, so toast checks compare against the same strings the SDK
        // shows.
        return YYSDKManager.get().getString(resId);
    }

    @Test
    public void visitorLoginThenStateGetUserInfoAndLogout() throws Exception {
        YYSDKManager.get().login();
        LoginMenuActivity menu = menu();
        tap(menu, R.id.yy_layout_id_visitor_login);
        // useSdkLoading is on by default: the SDK's loading dialog shows while the server answers.
        assertSame(menu, ((LoadingDialog) ShadowDialog.getLatestDialog()).getActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        User user = awaitLogin();
        assertEquals(User.GRANT_VISITOR, user.getGrantType());
        // A successful login finishes the menu and hides the loading dialog that was showing
        // during the server call.
        assertTrue(menu.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(YYSDKManager.get().isLoggedIn());
        assertTrue(YYSDKManager.get().isVisitor());
        assertEquals(Platform.VISITOR, YYSDKManager.get().getCurrentPlatform());

        // getUserInfo answers through onGetUser; with a live session it returns the same access
        // token that login gave.
        YYSDKManager.get().getUserInfo();
        waitFor(() -> host.getUser != null);
        assertTrue(host.getUser);
        assertEquals(user.getAccessToken(), host.user.getAccessToken());

        YYSDKManager.get().logout();
        // onLogout is counted as soon as logout returns, with no waitFor needed.
        assertEquals(1, host.logouts);
        assertFalse(YYSDKManager.get().isLoggedIn());
        // Cleared so waitFor sees the new answer rather than the earlier true.
        host.getUser = null;
        YYSDKManager.get().getUserInfo();
        waitFor(() -> host.getUser != null);
        assertFalse(host.getUser);
        // After logout getUserInfo fails with code 1000002, which differs from the 1000001 that a
        // cancelled login reports.
        assertEquals(1000002, host.error.getCode());
        // Nothing left to refresh: login() opens the menu again.
        YYSDKManager.get().login();
        menu();
    }

    @Test
    public void loadingAndToastsAskedFromTheGameThreadOrBeforeInitNeitherStickNorCrash() throws Exception {
        // Shows and then hides the loading dialog from a plain thread; the idle below runs
        // anything those calls posted to the main looper before the dialog is checked.
        Thread game = new Thread(() -> {
            LoadingDialogUtil.showLoading(main);
            LoadingDialogUtil.hideLoading();
        });
        game.start();
        // join makes sure both calls have returned before the looper is idled.
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // showToast with a null context must not throw; init is then given the application again
        // so later toasts in this test process work.
        ToastUtil.init(null);
        ToastUtil.showToast("no context yet");
        ToastUtil.init(YYSDKManager.get().getApplication());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheStoredUserIsReloadedAfterRestart() throws Exception {
        // login with a platform still starts the menu, and the menu logs the visitor in without
        // any tap.
        YYSDKManager.get().login(Platform.VISITOR);
        menu();
        User first = awaitLogin();
        // Kept so the check after restart can show the UDID survives a new process.
        String udid = YYSDKManager.get().getUDID();

        // Two hours on: the access token (2 h) is out, the refresh token (30 days) is not.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        // isLoggedIn turns false once the access token has run out, even though the refresh token
        // has not.
        assertFalse(YYSDKManager.get().isLoggedIn());
        YYSDKManager.get().getUserInfo();
        waitFor(() -> host.getUser != null);
        assertTrue(host.getUser);
        User refreshed = host.user;
        assertEquals(first.getId(), refreshed.getId());
        // Same user id with a new access token shows that getUserInfo refreshed the session rather
        // than starting a new login.
        assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());

        // A new process: the user comes back from the store and login() refreshes it, no screen.
        host = SdkTestSupport.startInitialized();
        main = SdkTestSupport.current();
        // After the restart no current user is loaded, yet the last-login record holds the refresh
        // token from the refresh, so the stored copy was updated.
        assertNull(UserManager.get().getUser());
        assertEquals(refreshed.getRefreshToken(), UserManager.get().getLastLoginUser().getRefreshToken());
        assertEquals(udid, YYSDKManager.get().getUDID());
        YYSDKManager.get().login();
        User again = awaitLogin();
        assertEquals(first.getId(), again.getId());
        assertNotEquals(refreshed.getAccessToken(), again.getAccessToken());
        // No activity was started: login() finished from the stored refresh token alone.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private InheritInputActivity inheritInput(LoginMenuActivity menu) {
        // The inherit entry starts InheritInputActivity for a result; it is built from that intent
        // so its result can later be answered to the menu.
        tap(menu, R.id.yy_layout_id_inherit_login);
        return Robolectric.buildActivity(InheritInputActivity.class, requested(menu)).setup().get();
    }

    /**
     * Fills both fields and the remember box, then submits; with an empty field the screen stays
     * open and only a toast appears.
     */
    private static void fill(Activity input, String code, String pwd, boolean remember) {
        ((EditText) input.findViewById(R.id.yy_id_et_inherit_code)).setText(code);
        ((EditText) input.findViewById(R.id.yy_id_et_inherit_pwd)).setText(pwd);
        ((CheckBox) input.findViewById(R.id.yy_id_rmb_inherit_pwd)).setChecked(remember);
        tap(input, R.id.yy_id_btn_inherit_submit);
    }

    @Test
    public void inheritLogsInWithTheAccountAndThePasswordSetByVisitorRegister() throws Exception {
        YYSDKManager.get().login(Platform.VISITOR);
        menu();
        String account = awaitLogin().getAccount();
        // A one-element array lets the Rx callback set a flag that the waitFor lambda can read.
        boolean[] set = {false};
        // visitorRegister sets a password on the logged-in visitor account; subscribe starts the
        // call and doOnNext raises the flag when it answers.
        Api.visitorRegister("secret-1").doOnNext(result -> set[0] = true).subscribe();
        waitFor(() -> set[0]);
        YYSDKManager.get().logout();
        // Cleared so awaitLogin waits for the inherit login rather than seeing the earlier visitor
        // login.
        host.login = null;

        YYSDKManager.get().login();
        LoginMenuActivity menu = menu();
        InheritInputActivity input = inheritInput(menu);
        // The code is checked before the password: both empty gives the code toast, and only a
        // code gives the password toast.
        fill(input, "", "", false);
        assertEquals(text(R.string.yy_string_auth_input_inherit_code_empty), ShadowToast.getTextOfLatestToast());
        fill(input, account, "", false);
        assertEquals(text(R.string.yy_string_auth_input_inherit_pwd_empty), ShadowToast.getTextOfLatestToast());
        // Remember is ticked here, so the pair is kept even though the password is wrong, as the
        // next screen shows.
        fill(input, account, "wrong", true);
        answer(menu, input);
        // The wrong-password toast arrives after the server answers, so the test polls the latest
        // toast text.
        waitFor(() -> text(R.string.yy_string_auth_inherit_incorrect).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(host.login);

        // The remembered pair fills the form again; unticking the box wipes it.
        input = inheritInput(menu);
        assertEquals(account, ((EditText) input.findViewById(R.id.yy_id_et_inherit_code)).getText().toString());
        assertTrue(((CheckBox) input.findViewById(R.id.yy_id_rmb_inherit_pwd)).isChecked());
        fill(input, account, "secret-1", false);
        answer(menu, input);
        User user = awaitLogin();
        assertEquals(User.GRANT_INHERIT, user.getGrantType());
        assertEquals(account, user.getAccount());

        YYSDKManager.get().logout();
        YYSDKManager.get().login();
        menu = menu();
        // The menu marks the last entry used: inherit is marked after an inherit login and the
        // visitor mark is hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.yy_tv_id_inherit_login_mark).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.yy_tv_id_visitor_login_mark).getVisibility());
        input = inheritInput(menu);
        // The empty code shows that submitting with the box unticked wiped the remembered pair.
        assertEquals("", ((EditText) input.findViewById(R.id.yy_id_et_inherit_code)).getText().toString());
    }

    @Test
    public void googleSignInResultLogsInAndFailureCodesShowTheirToasts() throws Exception {
        // With Platform.GOOGLE the menu starts the Google sign-in screen at once, without a tap.
        YYSDKManager.get().login(Platform.GOOGLE);
        LoginMenuActivity menu = menu();
        assertEquals(SignInStandInActivity.class.getName(), requested(menu).getComponent().getClassName());
        // A cancelled result carrying a status extra shows the Google network-error toast instead
        // of the plain cancelled one.
        answer(menu, Activity.RESULT_CANCELED, new Intent().putExtra(SignInStandInActivity.EXTRA_STATUS, 7));
        assertEquals(text(R.string.yy_string_google_network_error), ShadowToast.getTextOfLatestToast());
        tap(menu, R.id.yy_layout_id_google_login);
        requested(menu);
        // A cancel with no data shows the cancelled toast; neither failure reports onLogin.
        answer(menu, Activity.RESULT_CANCELED, null);
        assertEquals(text(R.string.yy_string_auth_cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(host.login);

        // Each retry taps the Google entry and calls requested again, so answer uses the new
        // request code.
        tap(menu, R.id.yy_layout_id_google_login);
        requested(menu);
        answer(menu, Activity.RESULT_OK, new Intent()
                .putExtra(SignInStandInActivity.EXTRA_ID, "g-1")
                .putExtra(SignInStandInActivity.EXTRA_DISPLAY_NAME, "Player")
                .putExtra(SignInStandInActivity.EXTRA_ID_TOKEN, "g-id-token-1")
                .putExtra(SignInStandInActivity.EXTRA_SERVER_AUTH_CODE, "g-code"));
        assertEquals(User.GRANT_GOOGLE, awaitLogin().getGrantType());
        assertEquals(Platform.GOOGLE, YYSDKManager.get().getCurrentPlatform());
    }

    @Test
    public void facebookUsesTheCachedTokenElseItsLoginScreen() throws Exception {
        // Turned off before login; initLoading is whatever dialog was latest, so an unchanged
        // latest dialog proves the menu showed none.
        YYSDKManager.get().useSdkLoading(false);
        Dialog initLoading = ShadowDialog.getLatestDialog();
        // A token cached before login lets the menu log in without starting its Facebook screen.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-cached", "fb-1", Long.MAX_VALUE));
        YYSDKManager.get().login(Platform.FACEBOOK);
        LoginMenuActivity menu = menu();
        // No loading dialog for the menu's server call.
        assertSame(initLoading, ShadowDialog.getLatestDialog());
        assertEquals(User.GRANT_FACEBOOK, awaitLogin().getGrantType());
        // The last screen started is still the menu itself: no Facebook screen.
        assertEquals(LoginMenuActivity.class.getName(),
                shadowOf(menu).peekNextStartedActivityForResult().intent.getComponent().getClassName());

        YYSDKManager.get().logout();
        // logout also clears the cached Facebook token, so the next Facebook login has to show the
        // screen.
        assertNull(AccessToken.getCurrentAccessToken());
        host.login = null;
        YYSDKManager.get().login(Platform.FACEBOOK);
        menu = menu();
        assertEquals(LoginStandInActivity.class.getName(), requested(menu).getComponent().getClassName());
        // A plain cancel gives no toast that this test checks; a cancel carrying EXTRA_ERROR shows
        // that error text as the toast.
        answer(menu, Activity.RESULT_CANCELED, null);
        tap(menu, R.id.yy_layout_id_facebook_login);
        requested(menu);
        answer(menu, Activity.RESULT_CANCELED, new Intent().putExtra(LoginStandInActivity.EXTRA_ERROR, "fb failed"));
        assertEquals("fb failed", ShadowToast.getTextOfLatestToast());
        assertNull(host.login);

        tap(menu, R.id.yy_layout_id_facebook_login);
        requested(menu);
        answer(menu, Activity.RESULT_OK, new Intent()
                .putExtra(LoginStandInActivity.EXTRA_TOKEN, "fb-new")
                .putExtra(LoginStandInActivity.EXTRA_USER_ID, "fb-2"));
        assertEquals(User.GRANT_FACEBOOK, awaitLogin().getGrantType());
    }

    @Test
    public void appleRedirectCarriesCodeAndIdTokenInItsFragment() throws Exception {
        YYSDKManager.get().login(Platform.APPLE);
        LoginMenuActivity menu = menu();
        // The web screen is built from the intent the menu started; its WebView is the first child
        // of the web-view container.
        AppleLoginWebActivity web = Robolectric.buildActivity(AppleLoginWebActivity.class, requested(menu)).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.yy_layout_id_web_view)).getChildAt(0);
        String redirect = YYSDKManager.get().getString("apple_login_redirect_url");
        // The first URL loaded is urlFormat filled with the client id and with the redirect URL
        // read from the host's resources.
        assertEquals(String.format(AppleLoginWebActivity.urlFormat, "local-test-client", redirect),
                shadowOf(view).getLastLoadedUrl());
        // Apple sends the browser back to the redirect URL.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect + "#code=a-code&id_token=a-token");
        // Reaching the redirect URL with code and id_token in the fragment finishes the screen,
        // and its result is then passed to the menu.
        assertTrue(web.isFinishing());
        answer(menu, web);
        assertEquals(User.GRANT_APPLE, awaitLogin().getGrantType());
    }

    @Test
    public void appleWithoutItsSettingsShowsTheToastAndCloses() {
        // A host app whose package holds no apple_login_* settings (they are looked up by name).
        Application app = RuntimeEnvironment.getApplication();
        YYSDKManager.get().initApp(new Application() {
            {
                // attachBaseContext gives the anonymous Application the real app's context, while
                // its package name points at another package.
                attachBaseContext(app);
            }

            @Override
            public String getPackageName() {
                return "com.example.nosettings";
            }
        });
        // Built with no intent, the screen finds no settings on create and finishes at once with
        // the toast.
        AppleLoginWebActivity web = Robolectric.buildActivity(AppleLoginWebActivity.class).setup().get();
        assertTrue(web.isFinishing());
        assertEquals(app.getString(R.string.yy_string_apple_login_params_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAndBackReportACancelledLoginAndHiddenEntriesAreGone() throws Exception {
        // setInheritHidden(true) hides the inherit entry, which is checked as GONE while the
        // visitor entry stays visible.
        YYSDKManager.get().setInheritHidden(true);
        YYSDKManager.get().login();
        LoginMenuActivity menu = menu();
        assertEquals(View.GONE, menu.findViewById(R.id.yy_layout_id_inherit_login).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.yy_layout_id_visitor_login).getVisibility());
        // Close finishes the menu, reports a failed login with code 1000001 and shows the
        // cancelled toast.
        tap(menu, R.id.yy_id_btn_login_close);
        assertTrue(menu.isFinishing());
        assertFalse(host.login);
        assertEquals(1000001, host.error.getCode());
        assertEquals(text(R.string.yy_string_login_cancelled), ShadowToast.getTextOfLatestToast());

        host.login = null;
        YYSDKManager.get().login();
        // Back gives the same failed login and the same code as the close button.
        menu().onBackPressed();
        assertFalse(host.login);
        assertEquals(1000001, host.error.getCode());
    }
}
