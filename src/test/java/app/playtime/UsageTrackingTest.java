/*
 * Covers the usage path for an installed partner app from several ends. The first test grants
 * usage-stats access, feeds two shadow usage events and runs PlaytimeTask with inline AsyncTasks.
 * It then counts the usage uploads in the SDK log: one from the task, and one more after a
 * screen-off broadcast reaches DeviceStatusService. The other tests feed ApiResponseHandler a
 * usage reply and check the reward, call UsageTracker.compareAppActivity on new play against
 * stored usage, and check that UsageTracker.filterPartnerUsage merges close intervals.
 */
package app.playtime;

import static app.playtime.PlaytimeTestSupport.PARTNER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;


import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import io.privonor.sdk.internal.DeviceStatusService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {

    @Test
    public void trackingWorkerUploadsThePartnerAppUsage() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PreferenceStore.getInstance(ctx).putValue(true, "i");
        // Usage access is an app op rather than a runtime permission, so it is granted through the
        // AppOpsManager shadow for this app's uid and package.
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, ctx.getApplicationInfo().uid, ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PlaytimeManager.getBackend().sdkHash = "hash";
        PlaytimeTestSupport.partnerApp(ctx, true, null);
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE));
        // A resume ten minutes ago and a pause one minute ago give the partner app 540 000 ms of
        // foreground time to report.
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(PARTNER).setClass("Game")
                .setTimeStamp(now - 600_000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(PARTNER).setClass("Game")
                .setTimeStamp(now - 60_000).setEventType(UsageEvents.Event.ACTIVITY_PAUSED).build());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        new PlaytimeTask("s", 1).execute(ctx);

        // Running the task starts DeviceStatusService before any upload is awaited.
        assertEquals(DeviceStatusService.class.getName(), shadowOf((Application) ctx).getNextStartedService().getComponent().getClassName());
        // Only the start of the upload line is matched, so the reported durations don't affect the
        // count.
        String upload = "/usage {\"Version\":1,\"Usages\":[{\"AppID\":\"" + PARTNER + "\"";
        awaitUploads(upload, 1);
        // The running status service starts the tracking again when the screen turns off.
        DeviceStatusService service = Robolectric.buildService(DeviceStatusService.class).create().get();
        assertTrue(service.onBind(new Intent()) instanceof LocalBinder);
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        awaitUploads(upload, 2);
    }

    private static void awaitUploads(String upload, int count) throws Exception {
        PlaytimeTestSupport.await(() -> {
            try {
                // With limit -1, split keeps a trailing empty piece, so the number of pieces minus
                // one is exactly how often the upload line appears; for example, two uploads give
                // three pieces. The result is true or null because await keeps waiting on null.
                return PlaytimeTestSupport.log().split(Pattern.quote(upload), -1).length - 1 == count ? true : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void usageReplyReachingALevelPostsTheRewardAndStoresTheUsage() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PreferenceStore.getInstance(ctx).putValue("coins", "config_Currency");
        PreferenceStore.getInstance(ctx).putValue(true, "config_RepeatMaxLevel");
        PlaytimeTestSupport.partnerApp(ctx, true, null);
        insertLevels(ctx);

        // 400 s reach the top level 3 (60 + 120 + 180 s) from none: 10 + 20 + 30 coins.
        new ApiResponseHandler(ctx, ctx, 1).logObject(new JSONObject("{\"AppUsages\":{\"" + PARTNER + "\":400000}}"));

        // The reply is handled on a background thread, so the test polls until the stored usage
        // equals the 400 000 ms in the reply.
        PartnerApp app = PlaytimeTestSupport.await(() -> {
            PartnerApp stored = BackendUtils.getPartnerApp(ctx, PARTNER);
            return stored.usage == 400_000 ? stored : null;
        });
        // A reward time above zero shows that a reward was recorded along with the usage.
        assertTrue(app.lastRewardTime > 0);
        Notification reward = PlaytimeTestSupport.await(() -> {
            List<Notification> all = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            return all.isEmpty() ? null : all.get(0);
        });
        assertEquals("+60 coins", shadowOf(reward).getContentTitle().toString());
        // semto_bf reads back as 0; the default of -1 would mean it was never written.
        assertEquals(0L, PreferenceStore.getInstance(ctx).getValue("semto_bf", Long.class, -1L));
    }

    /** Levels 1 to 3 of the partner app: 60, 120 and 180 s for 10, 20 and 30 coins. */
    private static void insertLevels(Context ctx) {
        ArrayList<RewardConfig> levels = new ArrayList<>();
        for (int level = 1; level <= 3; level++) {
            RewardConfig config = new RewardConfig();
            config.packageName = PARTNER;
            config.level = level;
            // Levels are cumulative here: reaching level 3 takes 180 s in total.
            config.seconds = 60 * level;
            config.value = 10 * level;
            config.currency = "coins";
            levels.add(config);
        }
        BackendUtils.insertRewardLevels(ctx, levels);
    }

    @Test
    public void usageAtTheMaxLevelIsSentAgainOnlyAfterTheMaxLevelSeconds() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PreferenceStore.getInstance(ctx).putValue(true, "config_RepeatMaxLevel");
        // The app already has 400 000 ms counted, past the 180 s of level 3, the top level.
        PlaytimeTestSupport.partnerApp(ctx, true, null, 400_000);
        insertLevels(ctx);
        long now = System.currentTimeMillis();

        AppActivityLog played = new AppActivityLog(now - 5_000, PARTNER, "Game");
        played.isPartnerApp = true;
        // Five seconds of new play, ended by another app's activity, fall short of the max level's
        // 180 s, so compareAppActivity returns null.
        assertNull(UsageTracker.compareAppActivity(ctx, played, new AppActivityLog(now, "other", "Main")));
        // 5 s and 200 s of new usage reach the max level's 180 s.
        played = new AppActivityLog(now - 200_000, PARTNER, "Game");
        played.isPartnerApp = true;
        assertEquals(2, UsageTracker.compareAppActivity(ctx, played, new AppActivityLog(now, "other", "Main")).size());
    }

    @Test
    public void partnerIntervalsMeetingWithinASecondBecomeOne() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PlaytimeTestSupport.partnerApp(ctx, true, null);
        // start is rounded down to a whole second, 100 s in the past. For example, a clock at 1
        // 234 567 ms gives 1 234 − 100 = 1 134 s, so start is 1 134 000 ms.
        long start = (System.currentTimeMillis() / 1000 - 100) * 1000;
        TreeSet<AppActivityLog> intervals = new TreeSet<>();
        intervals.add(new AppActivityLog(PARTNER, start, start + 10_400));
        // The gap from 10 400 to 10 900 ms is 500 ms, under a second, so the two intervals merge
        // into one that ends at start + 30 000.
        intervals.add(new AppActivityLog(PARTNER, start + 10_900, start + 30_000));

        // filterPartnerUsage changes the set in place.
        UsageTracker.filterPartnerUsage(ctx, intervals);

        assertEquals(1, intervals.size());
        assertEquals(start + 30_000, intervals.first().stop);
    }
}
