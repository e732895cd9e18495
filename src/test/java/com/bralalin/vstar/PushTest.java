/*
 * Covers the push path from an FCM message to the screens. NService stores each message in the
 * default preferences under push_msg and posts a notification. PushMsg lists the stored messages
 * as rows that open PushSurf on their url, and GlobalMsg shows a notice whose close button records
 * that it was seen. One test runs another as its setup, so the message stored there is the row
 * that the list shows.
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalin.vstar.helper.GlobalMsg;
import com.bralalin.vstar.helper.NService;
import com.bralalin.vstar.helper.PushMsg;
import com.bralalin.vstar.helper.PushSurf;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The app's default preferences, the same store that NService writes and the screens read.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void aPushMessageIsStoredAndNotified() {
        NService service = Robolectric.setupService(NService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Bonus").addData("body", "Double coins today").addData("url", "https://localhost/p/1").build());
        // One string-set entry for the one message received.
        assertEquals(1, prefs.getStringSet("push_msg", null).size());
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Bonus", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushMsgListsTheMessagesOpensTheirLinkAndClearsThem() {
        // Running the first test stores exactly one message, which becomes the list's first row.
        aPushMessageIsStoredAndNotified();
        PushMsg list = Robolectric.buildActivity(PushMsg.class).setup().get();
        TextView item = (TextView) ((LinearLayout) list.findViewById(R.id.push_msg_list)).getChildAt(0);
        assertTrue(item.getText().toString().contains("Double coins today"));
        item.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PushSurf.class.getName(), open.getComponent().getClassName());
        PushSurf page = Robolectric.buildActivity(PushSurf.class, open).setup().get();
        // The row's url travels through the intent to PushSurf, which loads it in its WebView.
        assertEquals("https://localhost/p/1", shadowOf((WebView) page.findViewById(R.id.push_surf_webView)).getLastLoadedUrl());
        list.findViewById(R.id.push_msg_close).performClick();
        // Close removes the push_msg key entirely, so the read falls back to the null default.
        assertNull(prefs.getStringSet("push_msg", null));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aPushWithoutAUrlGivesARowThatOpensNothing() {
        // A message with no data at all: no title, body or url.
        Robolectric.setupService(NService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").build());
        PushMsg list = Robolectric.buildActivity(PushMsg.class).setup().get();
        TextView item = (TextView) ((LinearLayout) list.findViewById(R.id.push_msg_list)).getChildAt(0);
        // The row's text is blank after trimming, and performClick returns false because the row
        // has no click listener.
        assertEquals("", item.getText().toString().trim());
        assertFalse(item.performClick());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aRepeatedPushLeavesTheOtherMessagesNotification() {
        NService service = Robolectric.setupService(NService.class);
        // The same message object is received twice, with a different one between the two.
        RemoteMessage bonus = new RemoteMessage.Builder("app@fcm.googleapis.com").addData("title", "Bonus").build();
        service.onMessageReceived(bonus);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("title", "Update").build());
        service.onMessageReceived(bonus);
        // After the repeat, the "Update" notification must still be among those shown.
        assertTrue(shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(shown -> "Update".equals(shown.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void globalMsgShowsItsTextAndIsNotShownAgainOnceClosed() {
        // The notice's id, title and info travel as string extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlobalMsg.class)
                .putExtra("id", "7").putExtra("title", "Maintenance").putExtra("info", "Back at noon.");
        GlobalMsg msg = Robolectric.buildActivity(GlobalMsg.class, intent).setup().get();
        assertEquals("Maintenance", ((TextView) msg.findViewById(R.id.global_msg_title)).getText().toString());
        assertEquals("Back at noon.", ((TextView) msg.findViewById(R.id.global_msg_info)).getText().toString());
        msg.findViewById(R.id.global_msg_close).performClick();
        // Close stores g_msg as false; the default of true makes a missing key fail this check.
        assertFalse(prefs.getBoolean("g_msg", true));
        assertTrue(msg.isFinishing());
    }
}
