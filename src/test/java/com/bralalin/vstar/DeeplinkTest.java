/*
 * Opens the deep-link screen from a view intent, then drives its two link kinds by calling
 * DeeplinkCallback directly with type 0 or 1. The open helper checks that the manifest routes the
 * link to Deeplink and expects setup to end in LinkageError. It returns the partly created
 * activity, whose progress dialog is already showing. Each test then hands in a success or failure
 * answer and checks the message text, the action row and where the button leads.
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.account.listeners.DeeplinkCallback;

import com.bralalin.vstar.account.Deeplink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The link's answer is read by LoginResponseHandler (/l/) or JsonResponseParser (/v/), whose hidden
 * tables stop onCreate there; the answer is handed to the callback Deeplink made.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    private Deeplink open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The manifest's filter sends the app's own links here.
        assertEquals(Deeplink.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        ActivityController<Deeplink> controller = Robolectric.buildActivity(Deeplink.class, view);
        // Setup throws, but the controller still holds the activity instance, so tests work on the
        // state built before the throw.
        assertThrows(LinkageError.class, controller::setup);
        Deeplink deeplink = controller.get();
        assertTrue(deeplink.progressDialog.isShowing());
        return deeplink;
    }

    @Test
    public void aLoginLinkRestartsTheAppFromSplashOrShowsItsErrorWithCancel() {
        Deeplink deeplink = open("https://localhost/l/abc123");
        // On a type 0 failure, the failure text goes into the message view, the action row becomes
        // visible, and clicking its button finishes the screen.
        new DeeplinkCallback(deeplink, 0).onFailure(-1, "This link has expired.");
        assertEquals("This link has expired.", deeplink.messageView.getText().toString());
        assertEquals(View.VISIBLE, deeplink.actionLayout.getVisibility());
        deeplink.actionButton.performClick();
        assertTrue(deeplink.isFinishing());
        // A type 0 success, even with an empty answer, restarts at Splash with
        // FLAG_ACTIVITY_CLEAR_TASK, so the earlier task stack is cleared.
        new DeeplinkCallback(deeplink, 0).onSuccess("");
        Intent next = shadowOf(deeplink).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aMessageLinkShowsTheAnswerWhoseButtonResetsTheLogin() {
        Deeplink deeplink = open("https://localhost/v/abc123");
        // A type 1 success shows the server's text itself as the message, with the action row
        // visible.
        new DeeplinkCallback(deeplink, 1).onSuccess("Your email is confirmed.");
        assertEquals("Your email is confirmed.", deeplink.messageView.getText().toString());
        assertEquals(View.VISIBLE, deeplink.actionLayout.getVisibility());
        // AppInfo.reset clears the stored login through CacheStore, whose hidden table stops it there.
        assertThrows(LinkageError.class, deeplink.actionButton::performClick);
    }
}
