/*
 * Tests the first-run agreement step that YYSDKManager.init runs against the server from
 * SdkTestSupport. A server agreement version opens AgreementWebActivity and holds back the init
 * report until the page answers. Agreeing reports init true, and a later init with the same
 * version reports at once; declining finishes the host activity instead. Other tests cover the
 * retry dialog after a failed fetch, the user-agreement and privacy pages opened from their
 * sub-URLs, and the network toast when a page fetch fails. Pages are built from the started intent
 * and driven by calling onWebResult or onBackPressed directly. After each test, serverUp calls
 * SdkTestSupport.server(), since two tests stop SdkServerStandIn partway through.
 */
package com.brinotec.sdk.lib.agreement;

import static com.brinotec.sdk.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.brinotec.sdk.lib.SdkTestSupport;
import com.brinotec.sdk.lib.SdkTestSupport.HostCallback;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.util.TimeUtil;
import com.brinotec.stub.SdkServerStandIn;
import com.pellevel.ophelper.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @After
    public void serverUp() throws Exception {
        SdkTestSupport.server();
    }

    /**
     * Starts SDK init on the given activity with the shared project id and app key, an empty third
     * argument and a new HostCallback. The tests then read or poll host.init, which is still null
     * while init has not reported.
     */
    private HostCallback init(MainActivity activity) {
        HostCallback host = new HostCallback();
        YYSDKManager.get().init(activity, SdkTestSupport.PROJECT_ID, SdkTestSupport.APP_KEY, "", host);
        return host;
    }

    /**
     * Peeks while polling because getNextStartedActivity removes the intent, so waitFor can poll
     * without losing it; the intent is then taken once.
     */
    private Intent nextStarted(MainActivity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newVersionOpensThePageAndAgreeSavesItThenAnEqualVersionNeedsNoPage() throws Exception {
        MainActivity activity = SdkTestSupport.startMain();
        // Setting version 7 before init makes the entry check open the page, whose intent carries
        // the version as the string "7".
        SdkTestSupport.server().setAgreementVersion(7);
        HostCallback host = init(activity);
        Intent page = nextStarted(activity);
        assertEquals(AgreementWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("7", page.getStringExtra(AgreementWebActivity.ENTRY_AGREE_VERSION));
        // Init must not report while the agreement page is still open.
        assertNull(host.init);
        // TimeUtil was fixed from the server's clock.
        assertTrue(Math.abs(TimeUtil.getServerNowTimestamp() - System.currentTimeMillis()) < 60_000);

        AgreementWebActivity web = Robolectric.buildActivity(AgreementWebActivity.class, page).setup().get();
        // The page loads the entry URL the server returned, which ends in /agreement.html, the
        // same entry result CustomApiTest reads.
        assertTrue(shadowOf((android.webkit.WebView) findWebView(web)).getLastLoadedUrl().endsWith("/agreement.html"));
        // A param of "1" is the agree answer: the page finishes, and only then does init report
        // true.
        web.onWebResult("{\"action\":\"agreement\",\"param\":\"1\"}");
        assertTrue(web.isFinishing());
        assertEquals(Boolean.TRUE, host.init);

        // A new start with the same server version reports at once, with no page.
        MainActivity again = SdkTestSupport.startMain();
        // The version saved by the agree above equals the server's 7, so this second init on a new
        // main activity reports true without starting anything.
        HostCallback second = init(again);
        waitFor(() -> second.init != null);
        assertTrue(second.init);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * The WebView is the first child of the agreement frame; it is returned as a plain View, so
     * the caller casts before calling shadowOf.
     */
    private static android.view.View findWebView(AgreementWebActivity web) {
        android.view.ViewGroup frame = web.findViewById(com.brinotec.sdk.lib.R.id.yy_layout_id_web_agreement);
        return frame.getChildAt(0);
    }

    @Test
    public void declineQuitsTheAppWithoutReportingInit() throws Exception {
        MainActivity activity = SdkTestSupport.startMain();
        // Version 8 opens the page the same way as version 7 did in the test above.
        SdkTestSupport.server().setAgreementVersion(8);
        HostCallback host = init(activity);
        AgreementWebActivity web = Robolectric.buildActivity(AgreementWebActivity.class, nextStarted(activity)).setup().get();
        // A param of "0" is the decline: init is never reported and the host activity is
        // finishing.
        web.onWebResult("{\"action\":\"agreement\",\"param\":\"0\"}");
        assertNull(host.init);
        assertTrue(activity.isFinishing());
        // Back does not close the first-run page.
        web = Robolectric.buildActivity(AgreementWebActivity.class, new Intent()).setup().get();
        // This page is built from an empty intent, and its back press is ignored; the sub pages in
        // the later test do finish on back.
        web.onBackPressed();
        assertFalse(web.isFinishing());
    }

    @Test
    public void failedFetchShowsRetryDialogAndRetryRunsTheCheckAgain() throws Exception {
        MainActivity activity = SdkTestSupport.startMain();
        // With the server stopped, the entry fetch fails and a retry dialog shows instead of a
        // page.
        SdkServerStandIn.stop();
        HostCallback host = init(activity);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // Before retrying, the server has version 1 and the prefs already hold "1" under
        // last_agree_version, so the rerun check finds nothing to agree to and init reports true.
        SdkTestSupport.server().setAgreementVersion(1);
        activity.getSharedPreferences("yy_agreement", 0).edit().putString("last_agree_version", "1").commit();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work before the test waits on host.init.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> host.init != null);
        assertTrue(host.init);
    }

    @Test
    public void userAgreementAndPrivacyPagesOpenFromTheSubUrlsAndCloseOnBack() throws Exception {
        HostCallback host = SdkTestSupport.startInitialized();
        MainActivity activity = (MainActivity) SdkTestSupport.current();
        YYSDKManager.get().showUserAgreement();
        Intent page = nextStarted(activity);
        // The sub page's address travels in ENTRY_URL_KEY and ends with the user-agreement path.
        assertTrue(page.getStringExtra(AgreementWebActivity.ENTRY_URL_KEY).endsWith("/user_agreement.html"));
        AgreementWebActivity web = Robolectric.buildActivity(AgreementWebActivity.class, page).setup().get();
        // Unlike the first-run page, back finishes a sub page.
        web.onBackPressed();
        assertTrue(web.isFinishing());

        YYSDKManager.get().showPrivacyPolicy();
        assertTrue(nextStarted(activity).getStringExtra(AgreementWebActivity.ENTRY_URL_KEY).endsWith("/privacy_policy.html"));
        // Opening the two pages leaves the init result from setup in place.
        assertNotNull(host.init);
    }

    @Test
    public void failedPageFetchShowsTheNetworkToast() throws Exception {
        SdkTestSupport.startInitialized();
        // Stopping the server after init makes showPrivacyPolicy's fetch fail: a short toast with
        // the network error text shows, and no activity starts.
        SdkServerStandIn.stop();
        YYSDKManager.get().showPrivacyPolicy();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(YYSDKManager.get().getString(com.brinotec.sdk.lib.R.string.yy_string_network_error),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SdkTestSupport.current()).getNextStartedActivity());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
