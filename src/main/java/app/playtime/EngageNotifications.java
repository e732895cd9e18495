/*
 * Decides, for each installed partner app, whether to post or cancel a notification that prompts
 * the user to start playing. showEngageNotifications uses the shared started flag to stop
 * overlapping runs. show then reads installed partner apps from the content provider and checks
 * the config_EnableEngageNotification preference. Offerwall apps with no pending playtime get a
 * notification and an app_engage_created event. Hidden apps, non-offerwall apps and apps with
 * playtime have their notification cancelled, using the same tag and id that posting used.
 */
package app.playtime;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bralalin.vstar.R;

import app.sentry.EventSource;
import io.privonor.sdk.internal.DatabaseContentProvider;
import io.privonor.sdk.internal.NotificationBroadcastReceiver;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EngageNotifications {
    public static final String tag = EngageNotifications.class.getSimpleName();
    /**
     * Set while a run is in progress. getAndSet checks and claims it in one atomic step, so a
     * concurrent call returns at once.
     */
    public static final AtomicBoolean started = new AtomicBoolean();

    public static void showEngageNotifications(Context context) {
        // One run at a time; the flag is cleared when the run ends, so a later call runs again.
        if (context == null || started.getAndSet(true)) {
            return;
        }
        // The finally clears the flag even if show throws, so one failure does not block later
        // runs.
        try {
            show(context);
        } finally {
            started.set(false);
        }
    }

    private static void show(Context context) {
        // Empty by default, so a failed query leaves nothing to post or cancel.
        Map<String, PartnerApp> partnerApps = Collections.emptyMap();
        Cursor cursor = null;
        try {
            // Only rows marked installed are returned; BackendUtils turns the cursor into a map
            // whose values are walked below.
            cursor = context.getContentResolver().query(DatabaseContentProvider.buildUri(context, "PartnerApp"), null, "installed = 1", null, null);
            partnerApps = BackendUtils.getPartnerAppsFromCursor(cursor);
        } catch (Exception e) {
            SdkLogger.logWarnException("Pokemon", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Collection<PartnerApp> values = partnerApps.values();

        // Defaults to false when unset. When off, the notification of every installed partner app
        // is cancelled and nothing is posted.
        Boolean enableEngageNotifications = (Boolean) PreferenceStore.getInstance(context).getValue("config_EnableEngageNotification", Boolean.class, Boolean.FALSE);

        if (!enableEngageNotifications) {
            for (PartnerApp partnerAppInfo : values) {
                cancelNotification(context, partnerAppInfo.packageName);
            }
            return;
        }

        for (PartnerApp partnerAppInfo : values) {
            // Apps flagged to hide engagement are cancelled and skipped. A null name is only
            // logged, since the name fills the notification body.
            if (partnerAppInfo.hideEngagementNotif) {
                if (partnerAppInfo.appName == null) {
                    Exception exception = new Exception("Partner App name is null");
                    SdkLogger.logWarnWithCause(tag, "Partner App name is null. This is used in user notification.", exception);
                }

                cancelNotification(context, partnerAppInfo.packageName);
                continue;
            }

            // Engagement is offered for playtime (offerwall) campaigns only.
            if ("offerwall".equals(partnerAppInfo.campaignType)) {
                // Playtime is summed from pending activity logs; zero or less means the user has
                // not played yet, so a prompt is posted.
                long totalPlaytime =  getTotalPlaytime(context, partnerAppInfo.packageName);

                if (totalPlaytime <= 0) {
                    try {
                        String partnerPackageName = partnerAppInfo.packageName;
                        String currencyName = (String) PreferenceStore.getInstance(context).getValue("config_Currency", String.class, "rewards");
                        String partnerAppInfoName = partnerAppInfo.appName;
                        String title = context.getResources().getString(R.string.privonor_sdk_engagement_notification_title, currencyName);
                        String content = context.getResources().getString(R.string.privonor_sdk_engagement_notification_text, partnerAppInfoName);

                        Bitmap partnerAppIcon = BackendUtils.getPackageIcon(context, partnerPackageName);

                        // The channel is created before the builder refers to the playtime_default
                        // channel id.
                        BackendUtils.createNotificationChannel(context);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "playtime_default");

                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(content);
                        notificationBuilder.setTicker(content);


                        notificationBuilder.setSmallIcon(R.drawable.privonor_sdk_notification_logo);

                        RoundedBitmapDrawable roundedIconDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), partnerAppIcon);
                        roundedIconDrawable.setCircular(true);
                        Bitmap roundedIcon = BackendUtils.drawableToBitmap(roundedIconDrawable);

                        notificationBuilder.setLargeIcon(roundedIcon);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setOngoing(true);


                        // Tapping sends a broadcast to NotificationBroadcastReceiver with the
                        // open_app action, the package and the app_engage_clicked event.
                        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
                        intent.putExtra("privonor_action", "open_app");
                        intent.putExtra("app_id", partnerPackageName);
                        intent.putExtra("privonor_user_event", "app_engage_clicked");

                        // The package hash is the PendingIntent request code, so each partner gets
                        // its own intent. FLAG_UPDATE_CURRENT refreshes the extras of an existing
                        // one, and API 31 and later require a mutability flag.
                        int notificationId = partnerPackageName.hashCode();
                        notificationBuilder.setContentIntent(PendingIntent.getBroadcast(context, notificationId, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // The tag and id must match cancelNotification exactly, or cancels
                            // miss this notification. An int overflow in the addition wraps the
                            // same way on both sides.
                            notificationManager.notify(partnerPackageName, notificationId + 4367, notificationBuilder.build());
                        }

                        Map<String, String> sentryTags = new HashMap<>();
                        sentryTags.put("AppID", partnerPackageName);

                        // The app_engage_created event is sent after the notify step, tagged with
                        // the package as AppID.
                        AnalyticsEvent request = new AnalyticsEvent("app_engage_created", EventSource.SYSTEM, new HashMap(), sentryTags);

                        ApiBackend backend = PlaytimeManager.getBackend();
                        new SdkBackend(backend).sendEvent(context, request);

                    } catch (Exception e) {
                        // Any failure while building or sending is logged, and the loop carries on
                        // with the next app.
                        SdkLogger.logWarnException("Pokemon", e);
                    }
                }

                // Playtime is read again. If there is still none, the notification stays up; if
                // playtime has appeared, control falls through to the cancel below.
                if (getTotalPlaytime(context, partnerAppInfo.packageName) <= 0) {
                    continue;
                }
            }

            // Reached for non-offerwall apps and for offerwall apps that have playtime.
            cancelNotification(context, partnerAppInfo.packageName);
        }
    }

    public static void cancelNotification(Context context, String pkgName) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Rebuilds the tag and id used when posting; for example, hash H gives id H +
                // 4367. Errors are only logged.
                int notificationId = pkgName.hashCode() + 4367;
                notificationManager.cancel(pkgName, notificationId);
            }
        } catch (Exception e) {
            SdkLogger.logWarnException("Pokemon", e);
        }
    }

    /**
     * Sums stop - start over pending log entries. For example, entries 1000 to 4000 and
     * 5000 to 6000 give 4000; no entries give 0.
     */
    public static long getTotalPlaytime(Context context, String partnerPackageName) {
        long playTime = 0;
        TreeSet<AppActivityLog> pendingAppActivityLogs = BackendUtils.getPendingAppActivityLogs(context, partnerPackageName);
        for (AppActivityLog entry: pendingAppActivityLogs) {
            playTime += entry.stop - entry.start;
        }

        return playTime;
    }
}
