/*
 * Runs on JobRunner with one usage response, reading AppUsages as a map from package name to usage
 * and an optional Notification as a PushMessage. For each package it compares the stored usage
 * with the backend's and finds the reward level reached at each. It then queues click and track
 * tasks for notifications and collects the updated PartnerApp. After the loop all collected apps
 * are inserted in one call and the current time is stored under the bg key. The finally block
 * releases the BackendUtils semaphore on every exit, including the early return and any exception.
 */
package app.playtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import app.util.JobRunner;

/**
 * Applies a usage response of the backend to the stored partner apps and posts reward notifications.
 */
public final class UsageResponseTask implements Function0
{
    public final Context context;
    public final JSONObject response;

    public UsageResponseTask(final Context context, final JSONObject response) {
        this.context = context;
        this.response = response;
    }

    @Override
    public final Object invoke() {
        final Context context = this.context;
        final JSONObject response = this.response;
        try {
            try {
                SdkLogger.logDebug("Playtime", "handleUsageResponse " + response);
                final JSONObject appUsages = response.optJSONObject("AppUsages");
                final JSONObject notificationJson = response.optJSONObject("Notification");
                final PushMessage pushMessage;
                if (notificationJson != null) {
                    pushMessage = new PushMessage(notificationJson);
                }
                else {
                    pushMessage = null;
                }
                // Without AppUsages nothing is stored and bg is not updated, though the semaphore
                // is still released.
                if (appUsages == null) {
                    return null;
                }
                final ArrayList<PartnerApp> updatedApps = new ArrayList<PartnerApp>(appUsages.length());
                final Iterator<String> packageNames = appUsages.keys();
                while (packageNames.hasNext()) {
                    final String packageName = packageNames.next();
                    // optLong gives 0 when the value is missing or not a number.
                    final long backendUsage = appUsages.optLong(packageName);
                    final PartnerApp partnerApp = BackendUtils.getPartnerApp(context, packageName);
                    // Unknown packages are only reported; they are neither created nor added to
                    // the update list.
                    if (partnerApp == null) {
                        final ErrorReport report = new ErrorReport("usage-collection");
                        report.message = "Could not find partner app after sending usage " + UsageTracker.joinPartnerPackages(context);
                        report.putExtra("PartnerAppPackageName", packageName);
                        report.extras.put("Usage", backendUsage);
                        report.send();
                    }
                    else {
                        SdkLogger.logInfo("Playtime", "One USAGE collection submitted for - " + packageName);
                        final long storedUsage = partnerApp.usage;
                        // These are the levels reached at the stored usage (storedUsage) and at the backend
                        // usage (backendUsage). Either is null while no level is reached.
                        final RewardConfig oldLevel = BackendUtils.getRewardLevelForCumulativeSeconds(context, packageName, storedUsage / 1000L);
                        // Usage is divided by 1000 with truncation for the cumulative-seconds
                        // lookup; e.g. 125400 becomes 125.
                        final RewardConfig newLevel = BackendUtils.getRewardLevelForCumulativeSeconds(context, packageName, backendUsage / 1000L);
                        final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
                        long repeatCoins = 0L;
                        // Repeat coins are computed only when config_RepeatMaxLevel is on and the
                        // backend usage reaches the package's maximum level.
                        if (newLevel != null && (Boolean) preferenceStore.getTypedValue("config_RepeatMaxLevel", Boolean.class, Boolean.FALSE)) {
                            final RewardConfig maxRewardLevel = BackendUtils.getMaxRewardLevel(context, packageName);
                            if (newLevel.equals(maxRewardLevel)) {
                                final long sumRewardSeconds = BackendUtils.sumRewardSeconds(context, oldLevel == null ? 0 : oldLevel.level, packageName);
                                // Seconds gained, minus the sumRewardSeconds gap between the old
                                // level (0 when none) and the max level, counted in whole
                                // multiples of the max level's seconds and multiplied by its
                                // value. Example: 100 s stored, 700 s from the backend, a 300 s
                                // gap and a max level of 100 s worth 5 give (600 - 300) / 100 * 5
                                // = 15. A max level with 0 seconds throws ArithmeticException,
                                // which the catch below handles.
                                repeatCoins = (backendUsage / 1000L - storedUsage / 1000L - (BackendUtils.sumRewardSeconds(context, maxRewardLevel.level, packageName) - sumRewardSeconds)) / maxRewardLevel.seconds * maxRewardLevel.value;
                            }
                        }
                        // A stored level with no backend level is reported, and the app is left
                        // out of the update, so it keeps its stored usage.
                        if (newLevel == null && oldLevel != null) {
                            final ErrorReport report = new ErrorReport("usage-collection");
                            report.message = "Frontend has more usage than backend";
                            report.extras.put("BackendUsage", backendUsage);
                            report.extras.put("FrontendUsage", storedUsage);
                            report.extras.put("CurrentRewardLevel", oldLevel.level);
                            report.putExtra("UsageAppPackageName", packageName);
                            report.send();
                        }
                        else {
                            final int oldLevelNumber;
                            // No level counts as level 0, so reaching the first level gives newLevelNumber >
                            // oldLevelNumber.
                            if (oldLevel == null) {
                                oldLevelNumber = 0;
                            }
                            else {
                                oldLevelNumber = oldLevel.level;
                            }
                            final int newLevelNumber;
                            if (newLevel == null) {
                                newLevelNumber = 0;
                            }
                            else {
                                newLevelNumber = newLevel.level;
                            }
                            long newLevelSeconds = 0L;
                            if (newLevel != null) {
                                newLevelSeconds = newLevel.seconds;
                            }
                            // Settings are read from PreferenceStore with these defaults: toasts
                            // shown, currency label rewards, non-cash values.
                            final boolean suppressRewardToast = (Boolean) preferenceStore.getTypedValue("config_SuppressRewardToast", Boolean.class, Boolean.FALSE);
                            final String currency = (String) preferenceStore.getTypedValue("config_Currency", String.class, "rewards");
                            final boolean isCashCurrency = (Boolean) preferenceStore.getTypedValue("config_IsCashCurrency", Boolean.class, Boolean.FALSE);
                            // One RewardProgress is shared by the click task and any track task
                            // queued below; its amount is set before each task is queued.
                            final RewardProgress rewardProgress = new RewardProgress(0);
                            rewardProgress.appName = partnerApp.appName;
                            rewardProgress.currency = currency;
                            // With a notification, the click task is queued with amount 0 before
                            // any reward amount is known.
                            if (pushMessage != null) {
                                rewardProgress.amount = "0";
                                JobRunner.execute(new OfferwallClickTask(pushMessage, partnerApp, context, rewardProgress));
                            }
                            if (!suppressRewardToast && newLevelNumber > oldLevelNumber) {
                                // Sums the reward values over the range from the old to the new
                                // level number; a sum of 0 queues nothing.
                                final long sumRewardValueBetween = BackendUtils.sumRewardValueBetween(context, oldLevelNumber, newLevelNumber, packageName);
                                if (sumRewardValueBetween > 0L) {
                                    String amount;
                                    if (isCashCurrency) {
                                        // Cash values are divided by 100 before locale formatting,
                                        // so 250 is passed on as 2.5.
                                        amount = DeviceUtils.formatCurrencyNoSymbol(DeviceUtils.getCurrentLocale(context), sumRewardValueBetween / 100.0);
                                    }
                                    else {
                                        amount = String.valueOf(sumRewardValueBetween);
                                    }
                                    rewardProgress.amount = amount;
                                    JobRunner.execute(new OfferwallTrackTask(newLevelSeconds, pushMessage, partnerApp, rewardProgress, context, partnerApp.campaignUuid));
                                }
                            }
                            // Repeat coins are shown only when no level was gained, so one
                            // response never shows both amounts. repeatCoins > 0 already implies the new
                            // level is the max level.
                            if (!suppressRewardToast && oldLevelNumber == newLevelNumber && repeatCoins > 0L) {
                                String amount;
                                if (isCashCurrency) {
                                    amount = DeviceUtils.formatCurrencyNoSymbol(DeviceUtils.getCurrentLocale(context), repeatCoins / 100.0);
                                }
                                else {
                                    amount = String.valueOf(repeatCoins);
                                }
                                rewardProgress.amount = amount;
                                JobRunner.execute(new OfferwallTrackTask(newLevelSeconds, pushMessage, partnerApp, rewardProgress, context, partnerApp.campaignUuid));
                            }
                            // Backend usage replaces the stored usage even when it is lower;
                            // lastRewardTime changes only on a level gain.
                            partnerApp.usage = backendUsage;
                            if (oldLevelNumber < newLevelNumber) {
                                partnerApp.lastRewardTime = System.currentTimeMillis();
                            }
                            SdkLogger.logDebug("Playtime", "Set last reward time of " + partnerApp.packageName + " to " + partnerApp.lastRewardTime + " and usage to " + partnerApp.usage);
                            // The engagement notification is cancelled once the app is no longer
                            // installed or has any recorded playtime.
                            if (!partnerApp.installed || EngageNotifications.getTotalPlaytime(context, partnerApp.packageName) > 0L) {
                                EngageNotifications.cancelNotification(context, partnerApp.packageName);
                            }
                            updatedApps.add(partnerApp);
                        }
                    }
                }
                // Written once after the loop, so an exception for any package leaves every app of
                // this response unsaved.
                BackendUtils.insertPartnerApps(context, updatedApps);
                // Stored only after a full pass; the catch path skips it.
                PreferenceStore.getInstance(context).putValue(System.currentTimeMillis(), "bg");
            }
            catch (Exception ex) {
                SdkLogger.logWarnException("Pokemon", ex);
                final ErrorReport report = new ErrorReport("usage-collection");
                report.message = "Exception while processing usage response";
                // The response text is attached to the report together with the exception.
                report.putExtra("Response", String.valueOf(response));
                report.throwable = ex;
                report.send();
            }
            return null;
        }
        finally {
            // Runs on every exit, so each invoke releases the semaphore once.
            BackendUtils.releaseSemaphore(context);
        }
    }
}
