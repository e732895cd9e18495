/*
 * Checks the engagement notification for a partner app. With the feature enabled and a currency
 * configured, it posts under the package name as tag, with a title built from that currency. The
 * tap is then replayed after resetting the SDK, and it must launch the partner app and log an
 * app_engage_clicked event.
 */
package app.playtime;

import static app.playtime.PlaytimeTestSupport.PARTNER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngageNotificationsTest {

    @Test
    public void unplayedPartnerAppGetsANotificationThatLaunchesIt() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PreferenceStore.getInstance(ctx).putValue(true, "config_EnableEngageNotification");
        PreferenceStore.getInstance(ctx).putValue("coins", "config_Currency");
        PlaytimeTestSupport.partnerApp(ctx, true, null);
        PlaytimeTestSupport.installPackage(ctx, PARTNER);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        EngageNotifications.showEngageNotifications(ctx);
        manager.cancelAll();
        // A later run in the same process posts again.
        EngageNotifications.showEngageNotifications(ctx);

        // The id is the package's hashCode plus 4367, with the package name as tag, so one partner
        // always maps to the same notification slot.
        Notification notification = shadowOf(manager).getNotification(PARTNER, PARTNER.hashCode() + 4367);
        assertEquals("Earn coins now", shadowOf(notification).getContentTitle().toString());
        assertEquals("Open Partner and keep playing to earn rewards", shadowOf(notification).getContentText().toString());

        // The tap may come after the process restarted: only its providers have run, no init.
        SdkTestSupport.resetSdk();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PARTNER, shadowOf((Application) ctx).getNextStartedActivity().getComponent().getPackageName());
        // await polls until the lambda returns non-null. Checked exceptions from reading the log
        // are rethrown as AssertionError because the lambda cannot throw them.
        PlaytimeTestSupport.await(() -> {
            try {
                return PlaytimeTestSupport.log().contains("event Internal(name=app_engage_clicked") ? true : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
