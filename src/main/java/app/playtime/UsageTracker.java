/*
 * Turns Android usage data into per-app usage intervals and uploads them for partner apps. The
 * mode is fixed by trackerType. Mode 0 reads the system usage events since a stored start time,
 * parses them into a sorted event set, and folds them into intervals. It stops if a partner app is
 * in front, and otherwise hands the intervals to sendUsageRequest. Any other mode samples the
 * foreground package on each call, chains it with the newest stored AppActivityLog in
 * compareAppActivity, and sends a partner app's pending usage once a send or reward-level rule
 * fires. Both modes hold a semaphore from BackendUtils for the whole run and share state through
 * PreferenceStore keys and the AppActivityLog table.
 */
package app.playtime;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import app.sentry.EventSource;
import app.sentry.HttpError;

import io.privonor.sdk.PlaytimeException;
import io.privonor.sdk.internal.DatabaseContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageTracker {

    private static final String CATEGORY = "Playtime";
    /**
     * Every ErrorReport built in this class is created with this type.
     */
    private static final String ERROR_TYPE = "usage-collection";

    // 0: cumulative tracking from the system usage events, any other value: tracking of the active app only
    public final int trackerType;

    /**
     * The mode cannot change after construction, and collectUsage switches on it on every call.
     */
    public UsageTracker(int trackerType) {
        this.trackerType = trackerType;
    }

    /**
     * Both branches return on a null context or missing usage-stats access before acquiring the
     * semaphore, so those early exits have nothing to release. After that, everything runs inside
     * try/finally: exceptions are logged and reported instead of reaching the caller, and the
     * semaphore is released on every path.
     */
    public final void collectUsage(Context context) {
        switch (trackerType) {
            case 0: {
                if (context == null) {
                    SdkLogger.logWarning("PrivonorCAT", "Null context passed to collectUsage");
                    return;
                }
                if (!DeviceUtils.hasUsageStatsAccess(context)) {
                    SdkLogger.logWarning("PrivonorCAT", "Not collecting usage, Permission not accepted");
                    return;
                }
                // The application context is used for all later calls, so the preferences, the
                // semaphore and the content-provider queries do not depend on a possibly
                // short-lived caller context.
                Context appContext = context.getApplicationContext();
                // Acquisition may yield null. isSemaphoreValid treats null as invalid, and the
                // finally block releases only a non-null semaphore.
                ExpiringBitSet appTrackerSemaphore = BackendUtils.acquireSemaphore(PreferenceStore.factory.getInstance(appContext));
                try {
                    // Returning here still runs the finally block, so an expired semaphore is
                    // released as well.
                    if (!isSemaphoreValid(appContext, appTrackerSemaphore)) {
                        return;
                    }

                    SdkLogger.logDebug("PrivonorCAT", "Checking Installed Apps before Usage Collection");
                    PartnerAppReceiver.enqueueCheck(appContext);
                    UsageEvents usageEvents = queryUsageEvents(appContext);
                    // A null result, or an empty event window, ends the run without sending. The
                    // semaphore is still released by the finally block.
                    if (usageEvents == null || !usageEvents.hasNextEvent()) {
                        SdkLogger.logWarning("PrivonorCAT", "USM#queryEvents is null or usage manager returned no events. events == null: " + (usageEvents == null));
                        return;
                    }
                    // The returned set holds only events with a package name whose raw type maps
                    // to a background or foreground kind.
                    TreeSet<AppHistoryEvent> usageEventEntries = parseUsageEvents(usageEvents);
                    if (!usageEventEntries.isEmpty()) {
                        // The greatest element in the set's ordering is taken as the most recent
                        // event, for the fallback check below.
                        AppHistoryEvent lastEntry = usageEventEntries.last();
                        String activePackage = null;
                        // A failed foreground lookup is reported but does not abort. activePackage
                        // stays null, and the decision falls back to the last event.
                        try {
                            activePackage = BackendUtils.getForegroundPackage(appContext);
                        } catch (Exception exc) {
                            SdkLogger.logWarnException("Pokemon", exc);

                            ErrorReport report = new ErrorReport(ERROR_TYPE);
                            report.message = "Exception in getActivePackage";
                            report.throwable = exc;
                            report.send();
                        }
                        // Example: if the foreground lookup gives no partner app and the last
                        // event is a type 3 background event of a partner package,
                        // partnerAppActive stays false and usage is still sent. Only a last event
                        // of type 4 or 5 is checked against the partner list.
                        boolean partnerAppActive = false;
                        if (activePackage != null && isPartnerApp(appContext, activePackage)) {
                            partnerAppActive = true;
                        } else {
                            int lastEventType = lastEntry.eventType;
                            // the last event brought an app to the foreground
                            if (lastEventType == 4 || lastEventType == 5) {
                                partnerAppActive = isPartnerApp(appContext, lastEntry.packageName);
                            }
                        }
                        // no usage is collected while a partner app is in use
                        if (partnerAppActive) {
                            return;
                        }
                    }
                    // With an empty event set, aggregateUsageIntervals returns an empty set.
                    // sendUsageRequest then still clears the stored activity logs, unless key "w"
                    // is set, but posts nothing.
                    sendUsageRequest(appContext, aggregateUsageIntervals(appContext, usageEventEntries));
                } catch (Exception exc) {
                    SdkLogger.logWarnWithCause("PrivonorCAT", "Caught Unhandled Exception During Usage Collection", exc);

                    ErrorReport report = new ErrorReport(ERROR_TYPE);
                    report.message = "Exception in Cumulative App Tracker";
                    report.throwable = exc;
                    report.send();
                } finally {
                    if (appTrackerSemaphore != null) {
                        appTrackerSemaphore.release(PreferenceStore.getInstance(appContext));
                    }
                }
                return;
            }
            default: {
                if (context == null) {
                    SdkLogger.logWarning(CATEGORY, "Null context passed to collectUsage");
                    return;
                }
                if (!DeviceUtils.hasUsageStatsAccess(context)) {
                    SdkLogger.logWarning(CATEGORY, "Not collecting usage, Permission not accepted");
                    return;
                }
                // This is logged at warning level on every call that passes the two checks above.
                SdkLogger.logWarning(CATEGORY, "collect method called");
                ExpiringBitSet appTrackerSemaphore = BackendUtils.acquireSemaphore(PreferenceStore.factory.getInstance(context));
                try {

                    if (!isSemaphoreValid(context, appTrackerSemaphore)) {
                        return;
                    }

                    // One timestamp serves as the current entry's start and stop, as the new stop
                    // of the last entry (set in compareAppActivity), and as the value stored under
                    // "q". All three therefore agree.
                    final long now = System.currentTimeMillis();
                    String activePackage = null;
                    try {
                        activePackage = BackendUtils.getForegroundPackage(context);
                    } catch (Exception exc) {
                        SdkLogger.logWarnException("Pokemon", exc);

                        ErrorReport report = new ErrorReport(ERROR_TYPE);
                        report.message = "Exception in getActivePackage";
                        report.throwable = exc;
                        report.send();
                    }
                    // With no foreground package, nothing is written: the stored last entry keeps
                    // its old stop, and keys "p" and "q" are not updated.
                    if (activePackage == null) {
                        SdkLogger.logWarning(CATEGORY, "collectUsageIndividual: no current active package; screen might be off.");
                        return;
                    }

                    // The entry starts with zero length (start == stop == now). Its stop only
                    // grows when a later call passes it back as the last activity.
                    final AppActivityLog currentActivity = new AppActivityLog(activePackage, now, now);
                    // This yields an empty entry with a null package when key "p" is set, when no
                    // row is stored, or when the query fails.
                    final AppActivityLog lastActivity = getLastUsageEntry(context);

                    // cache the new app. If app is a partner app, the usage will be collected
                    currentActivity.isPartnerApp = isPartnerApp(context, activePackage);
                    if (currentActivity.isPartnerApp) {
                        SdkLogger.logDebug(CATEGORY, "Active partner app " + activePackage);
                    }

                    // A null result means there is nothing to send on this call. The log rows have
                    // already been written inside compareAppActivity.
                    TreeSet<AppActivityLog> usageToSend = compareAppActivity(context, lastActivity, currentActivity);

                    // upload usage
                    if (usageToSend != null) {
                        sendUsageRequest(context, usageToSend);
                    }

                    // The inverse of the screen state is stored under "p". When the screen was
                    // off, the next call's getLastUsageEntry returns an empty entry instead of the
                    // stored one, so the stored entry is not stretched over the off period.
                    boolean isScreenOn = DeviceUtils.isScreenOn(context);
                    PreferenceStore preferencesStore = PreferenceStore.factory.getInstance(context);
                    preferencesStore.putValue(!isScreenOn, "p");
                    preferencesStore.putValue(now, "q");

                } catch (Exception exc) {
                    // Unlike the mode-0 handler, this one reports first and logs second. Either
                    // way the semaphore is released in the finally block.
                    ErrorReport report = new ErrorReport(ERROR_TYPE);
                    report.message = "Unhandled Exception in Individual App Tracker";
                    report.throwable = exc;
                    report.send();

                    SdkLogger.logWarnWithCause(CATEGORY, "Unhandled Exception in Usage Collection", exc);
                } finally {
                    if (appTrackerSemaphore != null) {
                        appTrackerSemaphore.release(PreferenceStore.getInstance(context));
                    }
                }
                return;
            }
        }
    }

    /**
     * Writes the current time under "bh" on every call, whether or not the semaphore is usable.
     * Returns true only for a non-null semaphore whose bits value is later than now, so bits acts
     * as an expiry time in milliseconds. Example: with bits = 1_000_500 and now = 1_000_000 the
     * result is true; at now = 1_000_500 it is false. A null semaphore also triggers
     * sendErrorReport, which sends only when verbose usage logging is enabled.
     */
    public static boolean isSemaphoreValid(final Context appContext, final ExpiringBitSet appTrackerSemaphore) {

        PreferenceStore preferences = PreferenceStore.factory.getInstance(appContext);
        long lastSemaphoreAcquisitionTimestamp = (Long) preferences.getValue("bh", Long.class, 0L);

        preferences.putValue(System.currentTimeMillis(), "bh");

        SdkLogger.logDebug(CATEGORY, "App Tracker Semaphore Status: " + appTrackerSemaphore);

        if (appTrackerSemaphore == null) {
            sendErrorReport(appContext, null, "Could not acquire Usage Sem");
        }
        return appTrackerSemaphore != null && System.currentTimeMillis() < appTrackerSemaphore.bits;
    }

    /**
     * Writes the last entry, closed at the current entry's start, and writes the current entry
     * only when the package changed. If the last entry belongs to a partner app, it then sums that
     * app's pending usage after its last reward and decides whether to return all pending entries
     * for upload. Returns null whenever nothing should be sent. A NullPointerException is reported
     * with both entries and rethrown.
     */
    public static TreeSet<AppActivityLog> compareAppActivity(Context context, AppActivityLog lastActivity, AppActivityLog currentActivity) {

        PartnerApp lastPartnerApp = null;
        try {

            TreeSet<AppActivityLog> pendingUsage = null;
            final String lastPackage = lastActivity.packageName;
            final String currentPackage = currentActivity.packageName;

            // Two empty entries, which occur when key "p" is set and no foreground app was found,
            // produce no writes at all.
            if (lastPackage == null && currentPackage == null) return null;

            // The last activity stops where the current one starts
            lastActivity.stop = currentActivity.start;
            BackendUtils.insertAppActivityLogEntry(context, lastActivity);
            SdkLogger.logDebug(CATEGORY, "Cached last active app " + lastActivity);

            // The current app is cached separately only if the app has changed
            if (lastPackage == null || !lastPackage.equals(currentPackage)) {
                // cache current app
                BackendUtils.insertAppActivityLogEntry(context, currentActivity);
                SdkLogger.logDebug(CATEGORY, "Cached current active app " + currentActivity);
            }

            SdkLogger.logDebug(CATEGORY, "Compare " + lastPackage + " - " + currentPackage);

            // If last activity was a Partner App, check if we should flush all pending usage
            if (lastPackage != null && lastActivity.isPartnerApp) {
                SdkLogger.logDebug(CATEGORY, "Checking for rewards");

                lastPartnerApp = BackendUtils.getPartnerApp(context, lastPackage);
                if (lastPartnerApp == null) {
                    SdkLogger.logError(CATEGORY, "Partner App with Usage Missing from Device DB!");
                    return null;
                }

                // fetch pending usage
                pendingUsage = BackendUtils.getPendingAppActivityLogs(context, lastPackage);
                long rewardTime = lastPartnerApp.lastRewardTime;

                SdkLogger.logDebug(CATEGORY, "Last reward time was " + rewardTime);

                // calculate usage after the last reward
                long usage = 0;
                // Only time after the last reward counts. Example: with rewardTime 3_000, an
                // interval 1_000–5_000 adds 5_000 - 3_000 = 2_000 ms. An interval 1_000–2_500 adds
                // nothing because it ends before the reward, and a zero-length interval is
                // skipped.
                for (AppActivityLog a : pendingUsage) {
                    if (a.stop > a.start && a.stop > rewardTime) {
                        usage += a.stop - Math.max(a.start, rewardTime);
                    }
                }
                SdkLogger.logDebug(CATEGORY, "Usage: " + usage + ", collected usage " + lastPartnerApp.usage);

                // Integer division truncates to whole seconds. Example: an already collected usage
                // of 59_900 ms gives 59 s, and adding 1_200 ms of new usage gives 61_100 ms, or 61
                // s.
                long beforeUpload = lastPartnerApp.usage / 1000;
                long afterUpload = (lastPartnerApp.usage + usage) / 1000;

                // check if reward levels changed
                RewardConfig before = BackendUtils.getRewardLevelForCumulativeSeconds(context, lastPackage, beforeUpload);
                RewardConfig after = BackendUtils.getRewardLevelForCumulativeSeconds(context, lastPackage, afterUpload);

                PreferenceStore preferences = PreferenceStore.factory.getInstance(context);
                boolean sendUpdate;

                // Enough new usage forces a send by itself. The threshold defaults to 300000 ms,
                // so 300 s of usage after the last reward is enough. Otherwise only a rise in
                // reward level triggers a send.
                if (usage >= (Long) preferences.getValue("config_UsageCollectionSendInterval", Long.class, 300000L)) {
                    sendUpdate = true;
                } else {
                    if (before == null && after == null) return null; // no configured reward level

                    int beforeLevel = (before == null ? 0 : before.level);
                    int afterLevel = (after == null ? 0 : after.level);

                    // Example: crossing from level 1 to level 2 gives afterLevel 2 > beforeLevel
                    // 1, so the update is sent. Staying at level 2 does not send it. A missing
                    // level counts as 0.
                    sendUpdate = afterLevel > beforeLevel;
                }

                // send max level update
                if (!sendUpdate && (Boolean) preferences.getValue("config_RepeatMaxLevel", Boolean.class, Boolean.FALSE)) {

                    RewardConfig max = BackendUtils.getMaxRewardLevel(context, lastPackage);
                    // The repeat applies only while the new total sits at the maximum level and
                    // the usage since the last reward alone reaches that level's seconds. Example:
                    // max.seconds 600 with 650_000 ms of new usage gives 650 ≥ 600, so it sends.
                    sendUpdate = max != null && max.equals(after) && usage / 1000 >= max.seconds;
                }

                // if we should send, return the pending usage, else null
                if (sendUpdate) {
                    SdkLogger.logDebug(CATEGORY, "Should send usage now");
                    return pendingUsage;
                } else return null;
            }
        } catch (NullPointerException npe) {
            JSONObject jsonDebugInfo = new JSONObject();
            try {
                jsonDebugInfo.put("LastActiveApp", lastActivity.toString());
                jsonDebugInfo.put("CurrentActiveApp", currentActivity.toString());
                jsonDebugInfo.put("LastActivePartnerApp", lastPartnerApp == null ? "null" : lastPartnerApp.toString());
            } catch (JSONException e) {}

            ErrorReport report = new ErrorReport(ERROR_TYPE);
            report.message = "NPE in compareAppActivityLogEntries";
            report.throwable = npe;
            report.putExtra("LastActiveApp", lastActivity.toString());
            report.putExtra("CurrentActiveApp", currentActivity.toString());
            report.putExtra("LastActivePartnerApp", lastPartnerApp == null ? null : lastPartnerApp.toString());
            report.send();
            throw npe;
        }
        // Reached when the last entry is not a partner app. The writes above have already
        // happened, but there is nothing to upload.
        return null;
    }

    /**
     * Sends a report only when the preference "VerboseUsageLogging" equals "yes". A missing value
     * or any other value returns silently. Failures while reading the preference or sending are
     * logged and never thrown.
     */
    public static void sendErrorReport(final Context appContext, final Exception exc, final String message) {
        try {
            if (!"yes".equals(PreferenceStore.factory.getInstance(appContext).getValue("VerboseUsageLogging", String.class, null))) {
                return;
            }

            ErrorReport report = new ErrorReport(ERROR_TYPE);
            report.message = message;

            if (exc != null) {
                report.throwable = exc;
            }

            report.send();

        } catch (Exception exception) {
            SdkLogger.logWarnWithCause(CATEGORY, "sendReport: Failed to send usage error report", exception);

        }
    }

    /**
     * Keeps only valid intervals of installed offerwall partner apps that start and stop after the
     * usage tracking start time, and marks them as partner app usage.
     * An interval of the same package that starts in the second the previously kept one stops is merged into it.
     */
    public static void filterPartnerUsage(final Context appContext, final TreeSet<AppActivityLog> rawAppUsageEntries) {
        // The set is filtered in place through its iterator, so callers see the kept entries in
        // the same set they passed in.
        Iterator<AppActivityLog> iterator = rawAppUsageEntries.iterator();
        // With the default of 0, every entry with positive start and stop passes the time check
        // below.
        final long appInstallationTimestamp = (Long) PreferenceStore.factory.getInstance(appContext).getValue("bg", Long.class, 0L);
        AppActivityLog previousEntry = null;

        while (iterator.hasNext()) {
            final AppActivityLog e = iterator.next();
            final String currentPackageName = e.packageName;

            // Entries failing this check fall through to the iterator.remove call at the end of
            // the loop.
            if (e.isValidInterval() && isPartnerApp(appContext, currentPackageName)) {
                boolean isOfferwallApp;
                if (currentPackageName == null) {
                    SdkLogger.logWarnWithCause(DeviceUtils.TAG, "Context or package name is null in Util.isPLaytimeApp",
                            new Exception("Package Name null OR context is null"));
                    isOfferwallApp = true;
                } else {
                    PartnerApp partnerApp = BackendUtils.getPartnerApp(appContext, currentPackageName);
                    // A partner app that passed isPartnerApp but has no row here is not treated as
                    // offerwall, so its entry is removed.
                    if (partnerApp == null) {
                        SdkLogger.logWarnWithCause(DeviceUtils.TAG,
                                "Partner App were Null, can't detect the campaign type for usage collection. Package name: " + currentPackageName,
                                new PlaytimeException("Partner App null"));
                        isOfferwallApp = false;
                    } else {
                        isOfferwallApp = "offerwall".equals(partnerApp.campaignType);
                    }
                }

                // The comparison is strict, so an entry starting exactly at the stored timestamp
                // is dropped.
                if (isOfferwallApp && e.start > appInstallationTimestamp && e.stop > appInstallationTimestamp) {
                    e.isPartnerApp = true;
                    boolean merged = false;
                    // Seconds are compared, not milliseconds. For example, a start at 10900 ms and
                    // a previous stop at 10400 ms both fall in second 10, so this entry is
                    // removed.
                    // The previous entry then ends at this entry's stop.
                    if (previousEntry != null && e.packageName.equals(previousEntry.packageName)
                            && e.start / 1000L == previousEntry.stop / 1000L) {
                        previousEntry.stop = e.stop;
                        merged = true;
                    }
                    // previousEntry changes only when an entry is kept. Removed entries of other
                    // packages in between do not reset it, so two same-package intervals separated
                    // only by removed entries can still merge.
                    if (merged) {
                        iterator.remove();
                    } else {
                        previousEntry = e;
                    }
                    // Skipping the removal below is the only way an entry stays in the set.
                    continue;
                }
            }
            iterator.remove();
        }
    }

    /**
     * Builds usage intervals from the sorted usage events. Event types: 1 ignore, 2 to background (any package),
     * 3 to background (matching package), 4 to foreground, 5 to foreground without close.
     * A foreground event opens an interval, which is closed by a foreground event of another package,
     * a foreground event without close, or a matching background event.
     */
    public static TreeSet<AppActivityLog> aggregateUsageIntervals(Context appContext, final TreeSet<AppHistoryEvent> sortedAppUsageEntries) {
        // An empty input gives an empty result. An interval still open when the events run out is
        // not added to the result.
        TreeSet<AppActivityLog> aggregatedAppActivityLogs = new TreeSet<>();
        if (!sortedAppUsageEntries.isEmpty()) {
            AppActivityLog aggregatedAppActivityLog = null;
            Iterator<AppHistoryEvent> descendingEntryIterator = sortedAppUsageEntries.iterator();
            while (descendingEntryIterator.hasNext()) {

                final AppHistoryEvent entry = descendingEntryIterator.next();
                final int eventType = entry.eventType;
                final String activityName = entry.activityName;
                final long timestampMillis = entry.timestampMillis;
                final String packageName = entry.packageName;

                // Types outside 2–5 are logged and skipped without affecting the running interval.
                if (eventType != 4 && eventType != 5 && eventType != 2 && eventType != 3) {
                    String eventTypeName;
                    switch (eventType) {
                        case 1:
                            eventTypeName = "IGNORE";
                            break;
                        case 2:
                            eventTypeName = "APP_TO_BACKGROUND_ANY";
                            break;
                        case 3:
                            eventTypeName = "APP_TO_BACKGROUND_MATCH_PACKAGE";
                            break;
                        case 4:
                            eventTypeName = "APP_TO_FOREGROUND";
                            break;
                        case 5:
                            eventTypeName = "APP_TO_FOREGROUND_NO_CLOSE";
                            break;
                        default:
                            throw new NullPointerException();
                    }
                    SdkLogger.logWarning("PrivonorCAT", "Found Expected Event Type '" + eventTypeName + "' while Aggregating Usage Intervals");
                    continue;
                }

                // Handle the first foreground entry
                if (aggregatedAppActivityLog == null && (eventType == 4 || eventType == 5)) {
                    aggregatedAppActivityLog = new AppActivityLog(timestampMillis, packageName, activityName);
                    continue;
                }

                // Foreground without close: save the running interval and start a new one
                if (aggregatedAppActivityLog != null && eventType == 5) {
                    // isValidInterval decides what is kept. Of the rejected intervals, only those
                    // with start after stop are reported, so zero-length ones are dropped
                    // silently.
                    if (aggregatedAppActivityLog.isValidInterval()) {
                        aggregatedAppActivityLogs.add(aggregatedAppActivityLog);
                    } else if (aggregatedAppActivityLog.start > aggregatedAppActivityLog.stop) {
                        sendErrorReport(appContext, null, "Skipped Usage Entry with Stop < Start");
                    }
                    aggregatedAppActivityLog = new AppActivityLog(timestampMillis, packageName, activityName);
                    continue;
                }

                // Foreground: extend the interval of the same package, else save it and start a new one
                if (aggregatedAppActivityLog != null && eventType == 4) {
                    aggregatedAppActivityLog.stop = timestampMillis;
                    if (packageName.equals(aggregatedAppActivityLog.packageName)) {
                        continue;
                    }
                    if (aggregatedAppActivityLog.isValidInterval()) {
                        aggregatedAppActivityLogs.add(aggregatedAppActivityLog);
                    } else if (aggregatedAppActivityLog.start > aggregatedAppActivityLog.stop) {
                        sendErrorReport(appContext, null, "Skipped Usage Entry with Stop < Start");
                    }
                    aggregatedAppActivityLog = new AppActivityLog(timestampMillis, packageName, activityName);
                    continue;
                }

                // Background: close the interval if any package may close it or package and activity match
                if (aggregatedAppActivityLog == null || eventType != 2
                        && (!DeviceUtils.objectsEqual(packageName, aggregatedAppActivityLog.packageName)
                        || !DeviceUtils.objectsEqual(activityName, aggregatedAppActivityLog.activityName))) {
                    continue;
                }
                aggregatedAppActivityLog.stop = timestampMillis;
                if (aggregatedAppActivityLog.isValidInterval()) {
                    aggregatedAppActivityLogs.add(aggregatedAppActivityLog);
                } else if (aggregatedAppActivityLog.start > aggregatedAppActivityLog.stop) {
                    sendErrorReport(appContext, null, "Skipped Usage Entry with Stop < Start");
                }
                // Clearing the running interval makes further background events no-ops until a
                // foreground event opens a new one.
                aggregatedAppActivityLog = null;
            }
        }
        return aggregatedAppActivityLogs;
    }

    /**
     * Returns true when the provider holds an installed row for the package with zero post-install
     * reward coins and the parsed value is non-null. A null package, an empty result or any query
     * exception yields false. The cursor is closed in every case.
     */
    public static boolean isPartnerApp(final Context appContext, final String packageName) {
        Cursor cursor = null;
        boolean partnerApp = false;
        try {
            if (packageName != null) {
                cursor = appContext.getContentResolver().query(
                        DatabaseContentProvider.buildUri(appContext, "PartnerApp"),
                        null,
                        "package_name = ? AND installed = 1 AND post_install_reward_coins = 0",
                        new String[]{packageName},
                        null);
                Map<String, PartnerApp> playtimePackages = BackendUtils.getPartnerAppsFromCursor(cursor);
                Iterator<PartnerApp> iterator = playtimePackages.values().iterator();
                if (iterator.hasNext()) {
                    partnerApp = iterator.next() != null;
                }
            }
        } catch (Exception err) {
            SdkLogger.logWarnException("Pokemon", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return partnerApp;
    }

    /**
     * Each package name is followed by a space, so the result ends with a trailing space, and an
     * empty map gives an empty string. The order follows the map's iteration order.
     */
    public static String joinPartnerPackages(Context context) {
        final String SPACE = " ";
        final Map<String, PartnerApp> playtimePackages = BackendUtils.getAllPartnerApps(context);
        final StringBuilder sb = new StringBuilder();
        for (String packageName : playtimePackages.keySet()) sb.append(packageName).append(SPACE);
        return sb.toString();
    }

    public static void sendUsageRequest(Context appContext, TreeSet<AppActivityLog> aggregateUsageBucket) {

        // Usage is not sent while flag "w" is set
        boolean userConsent = (Boolean) PreferenceStore.factory.getInstance(appContext).getValue("w", Boolean.class, Boolean.FALSE);
        if (userConsent) return;

        // One timestamp and one random id are stamped on every entry of this batch, tying them to
        // a single upload.
        long usageUpdateTimeMs = System.currentTimeMillis();
        String uniqueUsageUpdateId = UUID.randomUUID().toString();

        try {
            // Stored activity logs are cleared before filtering. If clearing or stamping throws,
            // filterPartnerUsage is skipped, so the bucket goes on as it stands after being logged
            // and reported.
            BackendUtils.clearAppActivityLogs(appContext);

            for (AppActivityLog usageLog : aggregateUsageBucket) {
                usageLog.transactionId = uniqueUsageUpdateId;
                usageLog.updatedAt = usageUpdateTimeMs;
            }

            filterPartnerUsage(appContext, aggregateUsageBucket);

        } catch (Exception exc) {

            SdkLogger.logWarnWithCause(CATEGORY, "Could not get/store unsent usage entries in DB (Not Aborting)", exc);
            sendErrorReport(appContext, exc, "Could not get/store unsent usage entries in DB (Not Aborting)");
        }
        // Filtering may have emptied the bucket. In that case nothing is sent and no handler is
        // created.
        if (!aggregateUsageBucket.isEmpty()) {
            ApiBackend apiBackend = PlaytimeManager.getBackend();
            ApiResponseHandler responseHandler = new ApiResponseHandler(appContext, appContext, 1);
            try {
                // A failed precondition is handed to the response handler as an HttpError and ends
                // the upload.
                apiBackend.checkPreconditions(appContext);
            } catch (PlaytimeSdkException e) {
                responseHandler.handleError(new HttpError(e));
                return;
            }

            if (aggregateUsageBucket.isEmpty()) {
                responseHandler.handleError(new HttpError("Usage argument is empty", 821));
                return;
            }
            // Maps each partner package to its PartnerApp value. A package whose value is not truthy
            // is flagged as opt-out below.
            Map<String, PartnerApp> playtimePackages = BackendUtils.getAllPartnerApps(appContext);
            Map<String, String> packageNameToCampaignType = new HashMap<>();
            // Each partner app's campaign type is stored under its package name. With duplicate
            // package names, the last one iterated wins.
            for (PartnerApp appInfo : playtimePackages.values()) {
                packageNameToCampaignType.put(appInfo.packageName, appInfo.campaignType);
            }

            JSONObject usageHistoryJson;
            try {
                List<UsageInterval> usageHistory = new ArrayList<>();
                for (AppActivityLog appActivityLog : aggregateUsageBucket) {
                    // Zero-length entries are reported with their values and skipped instead of
                    // being uploaded.
                    if (appActivityLog.start == appActivityLog.stop) {
                        ErrorReport report = new ErrorReport(ERROR_TYPE);
                        HashMap extras = report.extras;
                        report.message = "Found app usage with start == stop";
                        report.addDeviceInfo();
                        extras.put("UsageStart", appActivityLog.start);
                        extras.put("UsageStop", appActivityLog.stop);
                        report.putExtra("UsagePackage", appActivityLog.packageName);
                        extras.put("UsageIsPartnerApp", appActivityLog.isPartnerApp);
                        report.putExtra("AllUsage", aggregateUsageBucket.toString());
                        report.send();
                        continue;
                    }
                    // A package absent from the partner map is never opt-out. A known package is
                    // opt-out when its campaign type is not truthy.
                    boolean isOptOut = packageNameToCampaignType.containsKey(appActivityLog.packageName) && !DeviceUtils
                            .isTruthy(
                                    packageNameToCampaignType.get(appActivityLog.packageName));
                    usageHistory.add(new UsageInterval(appActivityLog.packageName,
                            DeviceUtils.formatDate(appActivityLog.start),
                            DeviceUtils.formatDate(appActivityLog.stop), isOptOut));
                }

                // If every entry was skipped, the empty request is reported and nothing is posted.
                if (usageHistory.isEmpty()) {
                    ErrorReport report = new ErrorReport(ERROR_TYPE);
                    report.message = "aborted (empty) usage request.";
                    report.addDeviceInfo();
                    report.send();
                    return;
                }
                UsageHistoryBody usageHistoryBody = new UsageHistoryBody(1, usageHistory);
                usageHistoryJson = usageHistoryBody.toJson();
            } catch (JSONException e) {
                // JSON failures leave this method as an HttpException with the code shown, unlike
                // the error paths above, which return through the handler.
                throw new HttpException(813, "Failed to build request body", e);
            }
            // The path is filled with the stored "f" value, the backend's advertising id and its
            // sdk hash, in that order.
            String path = BackendUtils.buildUrl("/v1/user/%s/device/%s/sdk/%s/usage",
                    (String) apiBackend.prefs.getValue("f", String.class, null), apiBackend.advertisingId, apiBackend.sdkHash);

            // The analytics event is sent before the usage post, so it is recorded even if the
            // post later fails.
            AnalyticsEvent internalRequest = new AnalyticsEvent("send_usage", EventSource.SYSTEM);
            new SdkBackend(ApiBackend.instance).sendEvent(appContext, internalRequest);
            apiBackend.postJson(appContext, path, usageHistoryJson, null, false,
                    true, responseHandler);
        }

    }

    /**
     * Returns the stored entry with the greatest start, or an empty entry (null package, zeros)
     * when key "p" is set, no row exists or the query throws. Callers therefore never receive
     * null.
     */
    public static AppActivityLog getLastUsageEntry(Context context) {
        // The stored activity is not used while flag "p" is set
        if ((Boolean) PreferenceStore.factory.getInstance(context).getValue("p", Boolean.class, Boolean.FALSE)) {
            return new AppActivityLog(null, 0L, 0L);
        }
        Cursor cursor = null;
        AppActivityLog lastActivity = null;
        try {

            // Ordering by start descending with LIMIT 1 selects only the newest row, so the parsed
            // set holds at most one entry and last() returns it.
            cursor = context.getContentResolver().query(
                    DatabaseContentProvider.buildUri(context, "AppActivityLog"),
                    null,
                    null,
                    null,
                    "start DESC LIMIT 1");
            TreeSet<AppActivityLog> appActivityLogs = BackendUtils.parseAppActivityLogs(cursor);
            if (!appActivityLogs.isEmpty()) {
                lastActivity = appActivityLogs.last();
            }

        } catch (Exception err) {
            SdkLogger.logWarnException("Pokemon", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fall back to an empty entry
        if (lastActivity == null) {
            return new AppActivityLog(null, 0L, 0L);
        }
        return lastActivity;
    }

    /**
     * Queries system usage events from a start time to now. Returns null when the service is
     * missing or any exception occurs.
     */
    public static UsageEvents queryUsageEvents(Context context) {
        try {
            // Get the Usage Stats manager
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager == null) {
                SdkLogger.logWarning("PrivonorCAT", "Context#getSystemService(Context.USAGE_STATS_SERVICE) returned null");
                return null;
            }

            // Calculate start/end times to grab usage events
            long usageQueryEnd = System.currentTimeMillis();

            PreferenceStore preferenceStore = PreferenceStore.factory.getInstance(context);
            // The stored start time takes precedence. If it is 0, the app's first install time is
            // used instead.
            long usageQueryStart = (Long) preferenceStore.getValue("bg", Long.class, 0L);
            if (usageQueryStart == 0) {
                // If no preference saved, use the first install time of this application
                try {
                    PackageInfo purgeService = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    usageQueryStart = purgeService.firstInstallTime;
                } catch (PackageManager.NameNotFoundException e) {
                    // If the install time cannot be read, the start stays 0 and the query covers
                    // everything from the epoch.
                    SdkLogger.logErrorThrowable(DeviceUtils.TAG, "Could not retrieve install time for running app package.", e);
                }
            }

            SdkLogger.logDebug("PrivonorCAT", "retrieveSystemUsageEvents: Usage Tracking Start time: " + DeviceUtils.formatDate(usageQueryStart));

            // Query and return usage events
            return usageStatsManager.queryEvents(usageQueryStart, usageQueryEnd);

        } catch (Exception e) {
            SdkLogger.logErrorThrowable("PrivonorCAT", "Caught Exception When Retrieving Usage Events", e);
            return null;
        }
    }

    /**
     * Reads every event with a single reused Event object, maps each raw type to one of the four
     * kinds used by aggregateUsageIntervals, and returns the events that have a package name and a
     * kind other than 1, ordered by AppHistoryEvent's natural order.
     */
    public static TreeSet<AppHistoryEvent> parseUsageEvents(UsageEvents usageEvents) {
        UsageEvents.Event e = new UsageEvents.Event();
        final TreeSet<AppHistoryEvent> sortedAppUsageEntries = new TreeSet<AppHistoryEvent>();
        while (usageEvents.hasNextEvent()) {
            // A false return ends parsing early. The events collected so far are still returned.
            if (!usageEvents.getNextEvent(e)) {
                SdkLogger.logWarning("PrivonorCAT", "UsageEvents#hasNextEvent returned null");
                break;
            }
            String packageName = e.getPackageName();
            String activityName = e.getClassName();

            long timestampMillis = e.getTimeStamp();

            int rawEventType = e.getEventType();
            // 1 ignore, 2 to background (any package), 3 to background (matching package), 4 to foreground
            int eventType;
            // Example: raw 23 becomes kind 3, a background event that must match the package, raw
            // 26 becomes kind 2, a background event for any package, and raw 28 becomes kind 4, a
            // foreground event. Any raw type not listed becomes kind 1 and is dropped below, so no
            // event here is ever given kind 5.
            switch (rawEventType) {
                case 16:
                case 17:
                case 26:
                case 27:
                case 29:
                    eventType = 2;
                    break;
                case 2:
                case 3:
                case 23:
                case 24:
                    eventType = 3;
                    break;
                case 1:
                case 4:
                case 28:
                    eventType = 4;
                    break;
                default:
                    eventType = 1;
                    break;
            }

            // The readable name is kept only for logging in AppHistoryEvent. Unlisted raw types
            // keep the "unknown" form with their number.
            String rawName = "unknown (" + rawEventType + ")";
            switch (rawEventType) {
                case 0:
                    rawName = "NONE";
                    break;
                case 1:
                    rawName = "MOVE_TO_FOREGROUND";
                    break;
                case 2:
                    rawName = "ACTIVITY_PAUSED";
                    break;
                case 3:
                    rawName = "END_OF_DAY";
                    break;
                case 4:
                    rawName = "CONTINUE_PREVIOUS_DAY";
                    break;
                case 5:
                    rawName = "CONFIGURATION_CHANGE";
                    break;
                case 6:
                    rawName = "SYSTEM_INTERACTION";
                    break;
                case 7:
                    rawName = "USER_INTERACTION";
                    break;
                case 8:
                    rawName = "SHORTCUT_INVOCATION";
                    break;
                case 9:
                    rawName = "CHOOSER_ACTION";
                    break;
                case 10:
                    rawName = "NOTIFICATION_SEEN";
                    break;
                case 11:
                    rawName = "STANDBY_BUCKET_CHANGED";
                    break;
                case 12:
                    rawName = "NOTIFICATION_INTERRUPTION";
                    break;
                case 13:
                    rawName = "SLICE_PINNED_PRIV";
                    break;
                case 14:
                    rawName = "SLICE_PINNED";
                    break;
                case 15:
                    rawName = "SCREEN_INTERACTIVE";
                    break;
                case 16:
                    rawName = "SCREEN_NON_INTERACTIVE";
                    break;
                case 17:
                    rawName = "KEYGUARD_SHOWN";
                    break;
                case 18:
                    rawName = "KEYGUARD_HIDDEN";
                    break;
                case 19:
                    rawName = "FOREGROUND_SERVICE_START";
                    break;
                case 20:
                    rawName = "FOREGROUND_SERVICE_STOP";
                    break;
                case 21:
                    rawName = "CONTINUING_FOREGROUND_SERVICE";
                    break;
                case 22:
                    rawName = "ROLLOVER_FOREGROUND_SERVICE";
                    break;
                case 23:
                    rawName = "ACTIVITY_STOPPED";
                    break;
                case 24:
                    rawName = "ACTIVITY_DESTROYED";
                    break;
                case 25:
                    rawName = "FLUSH_TO_DISK";
                    break;
                case 26:
                    rawName = "DEVICE_SHUTDOWN";
                    break;
                case 27:
                    rawName = "DEVICE_STARTUP";
                    break;
                case 28:
                    rawName = "USER_UNLOCKED";
                    break;
                case 29:
                    rawName = "USER_STOPPED";
                    break;
                case 30:
                    rawName = "LOCUS_ID_SET";
                    break;
            }

            // Events without a package are logged and skipped, after both type mappings have
            // already been computed.
            if (packageName == null || packageName.isEmpty()) {
                SdkLogger.logWarnWithCause("PrivonorCAT", "Package name unset.", new Exception("Package name unset."));
                continue;
            }

            if (eventType != 1) {
                sortedAppUsageEntries.add(new AppHistoryEvent(packageName, timestampMillis, eventType, rawName, activityName));
            }
        }
        return sortedAppUsageEntries;
    }
}
