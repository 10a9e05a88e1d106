/*
 * Tests Facebook sharing through FacebookShareActivity, which the share calls start on the current
 * activity. With a live token, a link share goes straight to the share request. Without a live
 * token, the screen first starts a login request and shares after it. Each outcome reaches the
 * IFacebookShareCallback, recorded here as text, and finishes the screen. setUp clears the current
 * token and profile so each test sets its own login state.
 */
package com.brinotec.sdk.lib.share.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brinotec.sdk.lib.SdkTestSupport;
import com.brinotec.sdk.lib.YYSDKManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.login.LoginStandInActivity;
import com.facebook.share.widget.ShareStandInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    /** Records the outcomes as text, in order. */
    static class Outcomes implements IFacebookShareCallback {
        final StringBuilder log = new StringBuilder();

        public void onSuccess() { log.append("success;"); }

        public void onCancelled() { log.append("cancelled;"); }

        public void onFailed(Exception e) { log.append("failed:").append(e.getMessage()).append(';'); }
    }

    private Activity main;
    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty log.
     */
    private final Outcomes outcomes = new Outcomes();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startInitialized();
        main = SdkTestSupport.current();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Builds the share activity the last share started. */
    private FacebookShareActivity shareScreen() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get();
    }

    @Test
    public void linkShareWithALiveTokenSharesAtOnce() {
        // An expiry of Long.MAX_VALUE keeps this token live for the whole test.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "u1", Long.MAX_VALUE));
        Profile.setCurrentProfile(new Profile("u1"));
        // facebookShare on YYSDKManager also starts the share screen; its intent is removed here
        // so that shareScreen later picks up the direct call's intent.
        YYSDKManager.get().facebookShare("https://example.com/game");
        assertEquals(FacebookShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        FacebookShare.get().shareToFaceBook(main, "https://example.com/news", outcomes);
        FacebookShareActivity screen = shareScreen();
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        // With a live token, the first request for a result is the share itself, not a login, and
        // it carries the link as the content URL.
        assertEquals(CallbackManager.SHARE_REQUEST_CODE, share.requestCode);
        assertEquals(Uri.parse("https://example.com/news"), share.intent.getParcelableExtra(ShareStandInActivity.EXTRA_CONTENT_URL));
        // RESULT_OK without an error extra counts as success.
        shadowOf(screen).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals("success;", outcomes.log.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageShareLogsInFirstAndReportsShareErrorOrLoginCancel() {
        Uri image = Uri.parse("content://pics/1.png");
        // After setUp there is no token, so the image share starts with a login.
        FacebookShare.get().shareImageToFaceBook(main, image, outcomes);
        FacebookShareActivity screen = shareScreen();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CallbackManager.LOGIN_REQUEST_CODE, login.requestCode);
        // A login result with a token and user id; the screen then starts the share with the image
        // list.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginStandInActivity.EXTRA_TOKEN, "fb").putExtra(LoginStandInActivity.EXTRA_USER_ID, "u1"));

        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<Uri> images = share.intent.getParcelableArrayListExtra(ShareStandInActivity.EXTRA_IMAGE_URLS);
        assertEquals(Collections.singletonList(image), images);
        // RESULT_OK that carries EXTRA_ERROR still fails, with the error text as the exception
        // message.
        shadowOf(screen).receiveResult(share.intent, Activity.RESULT_OK,
                new Intent().putExtra(ShareStandInActivity.EXTRA_ERROR, "no network"));
        assertEquals("failed:no network;", outcomes.log.toString());
        assertTrue(screen.isFinishing());

        // An expired token logs in again; cancelling that login cancels the share.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "u1", 0));
        FacebookShare.get().shareImageToFaceBook(main, image, outcomes);
        screen = shareScreen();
        login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CallbackManager.LOGIN_REQUEST_CODE, login.requestCode);
        // A canceled login with null data reports onCancelled, which is appended after the earlier
        // failure in the shared log.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("failed:no network;cancelled;", outcomes.log.toString());
        assertTrue(screen.isFinishing());
    }
}
