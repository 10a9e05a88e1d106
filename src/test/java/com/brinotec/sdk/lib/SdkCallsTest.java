/*
 * Checks SDK calls outside login against a started MainActivity. sendEmail builds a SENDTO mailto
 * intent and returns false when no app resolves it. launchFagView adds a FaqView to the window
 * decor, with its email button and its file chooser results passing through MainActivity. quitApp
 * finishes the open screens and kills the process, and destroy leaves a new, uninitialised manager
 * that init can set up again.
 */
package com.brinotec.sdk.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import com.brinotec.sdk.lib.SdkTestSupport.HostCallback;
import com.brinotec.sdk.lib.ui.FaqView;
import com.brinotec.sdk.lib.ui.OAuth2WebActivity;
import com.pellevel.ophelper.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    @Test
    public void sendEmailStartsTheMailtoIntentAndIsFalseWhenNoAppTakesIt() throws Exception {
        // startMain resets the SDK and starts the server without running init, and sendEmail works
        // in that state.
        MainActivity main = SdkTestSupport.startMain();
        assertTrue(YYSDKManager.get().sendEmail("help@example.com", "Subject", "Body"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Intents no installed app resolves now throw, as on a device without a mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities makes startActivity throw for unresolved intents; sendEmail returns
        // false in that case instead of letting the exception escape.
        assertFalse(YYSDKManager.get().sendEmail("help@example.com", "Subject", "Body"));
    }

    @Test
    public void faqViewShowsInTheDecorAndItsButtonsAndChooserResultAct() throws Exception {
        SdkTestSupport.startInitialized();
        MainActivity main = (MainActivity) SdkTestSupport.current();
        View decor = main.getWindow().getDecorView();
        // With a null URL the default FAQ page loads, and the view is added directly to the decor
        // view.
        YYSDKManager.get().launchFagView(main, null);
        FaqView faq = decor.findViewById(R.id.faq_view_id);
        assertSame(decor, faq.getParent());
        WebView page = faq.findViewById(R.id.faq_webview);
        assertEquals("http://127.0.0.1:18480/faq.html", shadowOf(page).getLastLoadedUrl());

        faq.findViewById(R.id.email_button).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The email button uses the support address, unlike the address this test class passes to
        // sendEmail.
        assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());

        // The page asks for a file; the chooser's result comes back through MainActivity.
        Uri[][] picked = new Uri[1][];
        // The lambda records what the page would receive; the chooser is started from MainActivity
        // with FILE_CHOOSER_REQUEST_CODE.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, null);
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FaqView.FILE_CHOOSER_REQUEST_CODE, chooser.requestCode);
        Uri image = Uri.parse("content://media/external/images/1");
        // receiveResult goes through MainActivity's onActivityResult, which hands the chosen URI
        // to the page's callback.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);
        // A cancelled chooser gives the page no file.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, null);
        chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // picked held the image before, so null here shows the callback was called with null.
        assertNull(picked[0]);

        faq.findViewById(R.id.back_button).performClick();
        // The back button removes the view from the decor.
        assertNull(decor.findViewById(R.id.faq_view_id));

        YYSDKManager.get().launchFagView(main, "http://127.0.0.1:18480/help.html");
        faq = decor.findViewById(R.id.faq_view_id);
        page = faq.findViewById(R.id.faq_webview);
        assertEquals("http://127.0.0.1:18480/help.html", shadowOf(page).getLastLoadedUrl());
        // exitFagView removes the view the same way the back button does.
        YYSDKManager.get().exitFagView(main);
        assertNull(decor.findViewById(R.id.faq_view_id));
    }

    @Test
    public void quitAppClosesEverythingAndKillsTheProcessAndDestroyDropsTheSdk() throws Exception {
        SdkTestSupport.startInitialized();
        MainActivity main = (MainActivity) SdkTestSupport.current();
        // Opens an OAuth2 screen, so quitApp has a second activity besides main to finish.
        YYSDKManager.get().requestOAuth2WebView(main, "http://127.0.0.1:18480/entry", "http://127.0.0.1:18480/r", null, url -> { });
        OAuth2WebActivity screen = Robolectric.buildActivity(OAuth2WebActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        YYSDKManager.get().quitApp();
        assertTrue(screen.isFinishing());
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        YYSDKManager old = YYSDKManager.get();
        // destroy drops the instance; the next get() builds a new one with no current activity and
        // no project id.
        YYSDKManager.destroy();
        YYSDKManager fresh = YYSDKManager.get();
        assertNotSame(old, fresh);
        assertNull(fresh.getCurActivity());
        assertNull(fresh.getProjectId());
        // Uninitialised: init runs again.
        HostCallback host = new HostCallback();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // init on the fresh instance reports success through onInit and gives it an application
        // again.
        fresh.init(again, SdkTestSupport.PROJECT_ID, SdkTestSupport.APP_KEY, null, host);
        SdkTestSupport.waitFor(() -> host.init != null);
        assertTrue(host.init);
        assertNotNull(fresh.getApplication());
    }
}
