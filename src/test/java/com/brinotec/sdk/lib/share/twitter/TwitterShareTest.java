/*
 * Tests Twitter sharing through TwitterShareActivity. With an active session, the screen opens
 * ComposerActivity at once with the text, any image and the session's user id. Without one, it
 * first authorizes for a result and then composes. The composer's outcome arrives as a broadcast
 * named by COMPOSER plus an action, which the test sends itself. Success, cancel, upload failure,
 * failed authorization and missing parameters each reach the ITwitterShareCallback and finish the
 * screen. Afterwards TwitterObserver has no observers left.
 */
package com.brinotec.sdk.lib.share.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brinotec.sdk.lib.SdkTestSupport;
import com.brinotec.sdk.lib.YYSDKManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.AuthStandInActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
    /**
     * Prefix of the composer's broadcast actions; composerSends appends UPLOAD_SUCCESS,
     * UPLOAD_FAILURE or TWEET_COMPOSE_CANCEL to it.
     */
    private static final String COMPOSER = "com.twitter.sdk.android.tweetcomposer.";

    /** Records the outcomes as text, in order. */
    static class Outcomes implements ITwitterShareCallback {
        final StringBuilder log = new StringBuilder();

        public void onSuccess() { log.append("success;"); }

        public void onCancelled() { log.append("cancelled;"); }

        public void onFailed(Exception e) { log.append("failed:").append(e.getMessage()).append(';'); }

        public void onAuthFailed() { log.append("authFailed;"); }
    }

    private Activity main;
    private final Outcomes outcomes = new Outcomes();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startInitialized();
        main = SdkTestSupport.current();
        // Clearing the session lets each test choose whether authorization runs.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    /** Builds the share activity the last share started. */
    private TwitterShareActivity shareScreen() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TwitterShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TwitterShareActivity.class, intent).setup().get();
    }

    /** The composer's outcome, as Twitter Kit broadcasts it. */
    private static void composerSends(String action) {
        // The broadcast is limited to the app's own package, and the main looper is then idled so
        // receivers run before the test asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(COMPOSER + action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textShareComposesWithTheActiveSessionAndReportsSuccessThenCancel() {
        // A session with user id 42 makes the share compose without authorizing.
        TwitterCore.getInstance().getSessionManager().setActiveSession(
                new TwitterSession(new TwitterAuthToken("t", "s"), 42, "tw"));
        // twitterShare on YYSDKManager also starts the screen; its intent is removed here so that
        // shareScreen later picks up the direct call's intent.
        YYSDKManager.get().twitterShare("from the game");
        assertEquals(TwitterShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TwitterShare.get().shareTwitterContent(main, "hello", outcomes);
        TwitterShareActivity screen = shareScreen();
        // The composer is started without asking for a result, because it reports back by
        // broadcast.
        Intent composer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("hello", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
        assertEquals(42, composer.getLongExtra(ComposerActivity.EXTRA_USER_ID, 0));
        composerSends("UPLOAD_SUCCESS");
        assertEquals("success;", outcomes.log.toString());
        assertTrue(screen.isFinishing());

        TwitterShare.get().shareTwitterContent(main, "again", outcomes);
        // The session is still active, so the second share composes at once, and its cancel
        // broadcast appends "cancelled;".
        shareScreen();
        composerSends("TWEET_COMPOSE_CANCEL");
        assertEquals("success;cancelled;", outcomes.log.toString());
    }

    @Test
    public void imageShareAuthorizesFirstThenReportsUploadFailure() {
        Uri image = Uri.parse("content://pics/1.png");
        // With no session, the image share authorizes first.
        TwitterShare.get().shareTwitterImage(main, "look", image, outcomes);
        TwitterShareActivity screen = shareScreen();
        ShadowActivity.IntentForResult auth = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TwitterAuthClient.REQUEST_CODE, auth.requestCode);
        // User id 7 from the auth result becomes the composer's EXTRA_USER_ID.
        shadowOf(screen).receiveResult(auth.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AuthStandInActivity.EXTRA_TOKEN, "t").putExtra(AuthStandInActivity.EXTRA_SECRET, "s")
                .putExtra(AuthStandInActivity.EXTRA_USER_ID, 7L).putExtra(AuthStandInActivity.EXTRA_USER_NAME, "tw"));

        Intent composer = shadowOf(screen).getNextStartedActivity();
        assertEquals(image, composer.getParcelableExtra(ComposerActivity.EXTRA_IMAGE_URI));
        assertEquals("look", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
        assertEquals(7, composer.getLongExtra(ComposerActivity.EXTRA_USER_ID, 0));
        // UPLOAD_FAILURE becomes onFailed with the message upload_failure.
        composerSends("UPLOAD_FAILURE");
        assertEquals("failed:upload_failure;", outcomes.log.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedAuthorizationAndMissingParametersReportAndFinish() {
        TwitterShare.get().shareTwitterContent(main, "hello", outcomes);
        TwitterShareActivity screen = shareScreen();
        ShadowActivity.IntentForResult auth = shadowOf(screen).getNextStartedActivityForResult();
        // A canceled authorization reports onAuthFailed, not onCancelled.
        shadowOf(screen).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
        assertEquals("authFailed;", outcomes.log.toString());
        assertTrue(screen.isFinishing());

        // A null image URI fails with "no image uri", and an empty text fails with "no activity or
        // content"; both screens are finishing right after setup.
        TwitterShare.get().shareTwitterImage(main, "look", null, outcomes);
        assertTrue(shareScreen().isFinishing());
        TwitterShare.get().shareTwitterContent(main, "", outcomes);
        assertTrue(shareScreen().isFinishing());
        assertEquals("authFailed;failed:no image uri;failed:no activity or content;", outcomes.log.toString());
        // The ended shares stopped observing: a late composer result reaches nobody.
        composerSends("UPLOAD_SUCCESS");
        // No observers remain, so the late broadcast appends nothing to the log.
        assertEquals(0, TwitterObserver.get().countObservers());
        assertEquals("authFailed;failed:no image uri;failed:no activity or content;", outcomes.log.toString());
    }
}
