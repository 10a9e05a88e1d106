/*
 * Robolectric tests of the SDK's full-screen web pages, OAuth2WebActivity and
 * SimpleFullWebActivity, which YYSDKManager opens from MainActivity with an entry URL, a return
 * URL and a callback. Each test calls the manager, then launched() checks and builds the activity
 * that main started. follow() hands a URL to the page's WebViewClient as a navigation would, and
 * loaded() reads the last URL the WebView was told to load. Every callback appends to returned, so
 * the list shows in order what each screen reported: the URL that reached the return address, or
 * null for a screen closed without one.
 */
package com.brinotec.sdk.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.SdkTestSupport;
import com.brinotec.sdk.lib.YYSDKManager;
import com.pellevel.ophelper.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Only compared as strings: Robolectric's WebView records the URLs it is asked to load.
     */
    private static final String ENTRY = "http://127.0.0.1:18480/entry";
    private static final String RETURN = "http://127.0.0.1:18480/return";

    private MainActivity main;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> returned = new ArrayList<>();

    @Before
    public void start() throws Exception {
        main = SdkTestSupport.startMain();
    }

    private <T extends WebFullActivity> T launched(Class<T> cls) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Navigates as the page would and says whether the WebView was kept from loading it itself. */
    private static boolean follow(WebFullActivity web, String url) {
        // True means the client took the URL over instead of letting the WebView go to it.
        return shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, url);
    }

    private static String loaded(WebFullActivity web) {
        return shadowOf(web.mWebView).getLastLoadedUrl();
    }

    @Test
    public void oauth2LoadsEntryRebasesAndHandsTheFirstReturnUrlToTheCallback() {
        // The arguments are the entry, return and rebase URLs, then the callback.
        YYSDKManager.get().requestOAuth2WebView(main, ENTRY, RETURN, "http://127.0.0.1:18480/rebase", returned::add);
        OAuth2WebActivity web = launched(OAuth2WebActivity.class);
        assertEquals(ENTRY, loaded(web));
        // An ordinary link is taken over and then loaded by the screen itself, so it still becomes
        // the last loaded URL.
        assertTrue(follow(web, "http://127.0.0.1:18480/next"));
        assertEquals("http://127.0.0.1:18480/next", loaded(web));
        // A URL under the rebase address sends the page back to ENTRY instead of loading it.
        assertTrue(follow(web, "http://127.0.0.1:18480/rebase/"));
        assertEquals(ENTRY, loaded(web));
        // Another scheme opens outside.
        assertTrue(follow(web, "tel:123"));
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("tel:123", outside.getDataString());

        // A URL beginning with RETURN finishes the screen and gives that URL to the callback; the
        // later return URL adds nothing, so the callback runs once per screen.
        assertTrue(follow(web, RETURN + "?code=abc"));
        assertTrue(web.isFinishing());
        follow(web, RETURN + "?code=again");
        assertEquals(Arrays.asList(RETURN + "?code=abc"), returned);

        // No return URL (or no entry): closed at once with null.
        YYSDKManager.get().requestOAuth2WebView(main, ENTRY, null, null, returned::add);
        assertTrue(launched(OAuth2WebActivity.class).isFinishing());
        YYSDKManager.get().requestOAuth2WebView(main, "", RETURN, null, returned::add);
        assertTrue(launched(OAuth2WebActivity.class).isFinishing());
        assertEquals(Arrays.asList(RETURN + "?code=abc", null, null), returned);
    }

    @Test
    public void simpleFullWebSetsOrientationAndReportsTheReturnUrlOrNull() {
        // The fifth and sixth arguments pick the orientation: true and false give sensor
        // landscape, both true give full sensor, both false give portrait.
        YYSDKManager.get().openSimpleFullWeb(main, ENTRY, RETURN, returned::add, true, false);
        SimpleFullWebActivity land = launched(SimpleFullWebActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, land.getRequestedOrientation());
        assertEquals(ENTRY, loaded(land));
        // A path after RETURN still counts as reaching it.
        assertTrue(follow(land, RETURN + "/done"));
        assertTrue(land.isFinishing());

        YYSDKManager.get().openSimpleFullWeb(main, ENTRY, null, returned::add, true, true);
        SimpleFullWebActivity rotate = launched(SimpleFullWebActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, rotate.getRequestedOrientation());
        // Pressing back closes this screen, which reports null; the portrait screen below is never
        // closed, so it adds nothing to the list.
        rotate.onBackPressed();
        assertTrue(rotate.isFinishing());

        YYSDKManager.get().openSimpleFullWeb(main, ENTRY, null, returned::add, false, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                launched(SimpleFullWebActivity.class).getRequestedOrientation());
        assertEquals(Arrays.asList(RETURN + "/done", null), returned);
    }

    @Test
    public void aTurnKeepsTheSimpleFullWebAndItsPendingReturn() {
        YYSDKManager.get().openSimpleFullWeb(main, ENTRY, RETURN, returned::add, false, true);
        ActivityController<SimpleFullWebActivity> screen =
                Robolectric.buildActivity(SimpleFullWebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The new configuration swaps width and height and sets landscape, as turning the device
        // does; configurationChange then applies it to the running screen.
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = screen.get().getResources().getConfiguration().screenWidthDp;
        screen.configurationChange(turned);
        // screen.get() is the activity after the change, and the return URL still reaches the
        // callback given before the turn, exactly once.
        assertTrue(follow(screen.get(), RETURN + "/after-turn"));
        assertEquals(Arrays.asList(RETURN + "/after-turn"), returned);
    }

    @Test
    public void webButtonsGoBackForwardRefreshAndClose() {
        YYSDKManager.get().openSimpleFullWeb(main, ENTRY, RETURN, returned::add, false, false);
        SimpleFullWebActivity web = launched(SimpleFullWebActivity.class);
        ShadowWebView view = shadowOf(web.mWebView);
        // The page's own history: the entry, then a followed link.
        view.pushEntryToHistory(ENTRY);
        view.pushEntryToHistory("http://127.0.0.1:18480/next");
        click(web, R.id.yy_id_btn_web_back);
        click(web, R.id.yy_id_btn_web_forward);
        click(web, R.id.yy_id_btn_web_refresh);
        click(web, R.id.yy_id_btn_web_back);
        assertEquals(2, view.getGoBackInvocations());
        assertEquals(1, view.getGoForwardInvocations());
        assertEquals(1, view.getReloadInvocations());
        assertFalse(web.isFinishing());
        // Back with no history left closes the page.
        click(web, R.id.yy_id_btn_web_back);
        assertTrue(web.isFinishing());

        YYSDKManager.get().openSimpleFullWeb(main, ENTRY, RETURN, returned::add, false, false);
        SimpleFullWebActivity closed = launched(SimpleFullWebActivity.class);
        click(closed, R.id.yy_id_btn_web_close);
        assertTrue(closed.isFinishing());
        // Both screens closed without reaching RETURN, so each reported null.
        assertEquals(Arrays.asList(null, null), returned);
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
    }
}
