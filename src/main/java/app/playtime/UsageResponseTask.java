package app.playtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import app.util.JsonUtil;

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

    /**
     * The finally block releases the semaphore on every path, including the early return when
     * AppUsages is missing and any exception.
     */
    @Override
    public final Object invoke() {
        final Context context = this.context;
        final JSONObject response = this.response;
        try {
            try {
                SdkLogger.logDebug("Playtime", "handleUsageResponse " + response);
                // Maps each package name to cumulative usage in milliseconds. The value is divided
                // by 1000 below to match reward seconds.
                final JSONObject value = response.optJSONObject("AppUsages");
                final JSONObject optJSONObject = response.optJSONObject("Notification");
                final PushMessage pushMessage;
                if (optJSONObject != null) {
                    pushMessage = new PushMessage(optJSONObject);
                }
                else {
                    pushMessage = null;
                }
                if (value == null) {
                    return null;
                }
                final ArrayList<PartnerApp> list = new ArrayList<PartnerApp>(value.length());
                final Iterator<String> iterator = value.keys();
                while (iterator.hasNext()) {
                    final String s = iterator.next();
                    final long optLong = value.optLong(s);
                    final PartnerApp partnerApp = BackendUtils.getPartnerApp(context, s);
                    // Usage for a package that is not stored is reported and otherwise ignored. It
                    // is not added to the update list.
                    if (partnerApp == null) {
                        final ErrorReport type = new ErrorReport("usage-collection");
                        type.message = "Could not find partner app after sending usage " + UsageTracker.joinPartnerPackages(context);
                        type.putExtra("PartnerAppPackageName", s);
                        type.extras.put("Usage", optLong);
                        type.send();
                    }
                    else {
                        SdkLogger.logInfo("Playtime", "One USAGE collection submitted for - " + s);
                        final long v = partnerApp.usage;
                        // These are the levels reached at the stored usage (v) and at the backend
                        // usage (optLong). Either is null while no level is reached.
                        final RewardConfig rewardLevelForCumulativeSeconds = BackendUtils.getRewardLevelForCumulativeSeconds(context, s, v / 1000L);
                        final RewardConfig rewardLevelForCumulativeSeconds2 = BackendUtils.getRewardLevelForCumulativeSeconds(context, s, optLong / 1000L);
                        final PreferenceStore preferenceStore2 = PreferenceStore.getInstance(context);
                        long n = 0L;
                        // Repeat coins apply only when the setting is on and the new usage sits at
                        // the max level.
                        if (rewardLevelForCumulativeSeconds2 != null && (Boolean) preferenceStore2.getValue2("config_RepeatMaxLevel", Boolean.class, Boolean.FALSE)) {
                            final RewardConfig maxRewardLevel = BackendUtils.getMaxRewardLevel(context, s);
                            if (rewardLevelForCumulativeSeconds2.equals(maxRewardLevel)) {
                                final long sumRewardSeconds = BackendUtils.sumRewardSeconds(context, rewardLevelForCumulativeSeconds == null ? 0 : rewardLevelForCumulativeSeconds.level, s);
                                // Pays the max level's coins for each whole run of its seconds
                                // beyond the time the levels themselves take. Example: old 100 s
                                // at level 1, new 1000 s, summed seconds 60 (level 1) and 300 (max
                                // level), max 120 s for 50 coins. (1000 - 100 - 240) / 120 = 5,
                                // and 5 × 50 = 250.
                                n = (optLong / 1000L - v / 1000L - (BackendUtils.sumRewardSeconds(context, maxRewardLevel.level, s) - sumRewardSeconds)) / maxRewardLevel.seconds * maxRewardLevel.value;
                            }
                        }
                        // The backend is below a level already reached locally. This is reported,
                        // and the stored app is left unchanged and not added to the list.
                        if (rewardLevelForCumulativeSeconds2 == null && rewardLevelForCumulativeSeconds != null) {
                            final ErrorReport type2 = new ErrorReport("usage-collection");
                            type2.message = "Frontend has more usage than backend";
                            type2.extras.put("BackendUsage", optLong);
                            type2.extras.put("FrontendUsage", v);
                            type2.extras.put("CurrentRewardLevel", rewardLevelForCumulativeSeconds.level);
                            type2.putExtra("UsageAppPackageName", s);
                            type2.send();
                        }
                        else {
                            final int n2;
                            // No level counts as level 0, so reaching the first level gives n3 >
                            // n2.
                            if (rewardLevelForCumulativeSeconds == null) {
                                n2 = 0;
                            }
                            else {
                                n2 = rewardLevelForCumulativeSeconds.level;
                            }
                            final int n3;
                            if (rewardLevelForCumulativeSeconds2 == null) {
                                n3 = 0;
                            }
                            else {
                                n3 = rewardLevelForCumulativeSeconds2.level;
                            }
                            long d = 0L;
                            if (rewardLevelForCumulativeSeconds2 != null) {
                                d = rewardLevelForCumulativeSeconds2.seconds;
                            }
                            final boolean booleanValue = (Boolean) preferenceStore2.getValue2("config_SuppressRewardToast", Boolean.class, Boolean.FALSE);
                            final String s2 = (String) preferenceStore2.getValue2("config_Currency", String.class, "rewards");
                            final boolean booleanValue2 = (Boolean) preferenceStore2.getValue2("config_IsCashCurrency", Boolean.class, Boolean.FALSE);
                            final RewardProgress rewardProgress = new RewardProgress(0);
                            rewardProgress.appName = partnerApp.appName;
                            rewardProgress.currency = s2;
                            // The click task receives rewardProgress with amount 0. The same
                            // object is later passed to the track tasks, which set the amount.
                            if (pushMessage != null) {
                                rewardProgress.amount = "0";
                                JsonUtil.execute(new OfferwallClickTask(pushMessage, partnerApp, context, rewardProgress));
                            }
                            // A level-up is shown only when toasts are not suppressed and at least
                            // one level was gained with a positive value.
                            if (!booleanValue && n3 > n2) {
                                final long sumRewardValueBetween = BackendUtils.sumRewardValueBetween(context, n2, n3, s);
                                if (sumRewardValueBetween > 0L) {
                                    String formatCurrencyNoSymbol;
                                    // Cash values are in hundredths: 250 is shown as 2.50 in the
                                    // device locale.
                                    if (booleanValue2) {
                                        formatCurrencyNoSymbol = DeviceUtils.formatCurrencyNoSymbol(DeviceUtils.getCurrentLocale(context), sumRewardValueBetween / 100.0);
                                    }
                                    else {
                                        formatCurrencyNoSymbol = String.valueOf(sumRewardValueBetween);
                                    }
                                    rewardProgress.amount = formatCurrencyNoSymbol;
                                    JsonUtil.execute(new OfferwallTrackTask(d, pushMessage, partnerApp, rewardProgress, context, partnerApp.campaignUuid));
                                }
                            }
                            // Repeat coins are shown only when no level was gained, so one
                            // response never shows both amounts. n > 0 already implies the new
                            // level is the max level.
                            if (!booleanValue && n2 == n3 && n > 0L) {
                                String formatCurrencyNoSymbol2;
                                if (booleanValue2) {
                                    formatCurrencyNoSymbol2 = DeviceUtils.formatCurrencyNoSymbol(DeviceUtils.getCurrentLocale(context), n / 100.0);
                                }
                                else {
                                    formatCurrencyNoSymbol2 = String.valueOf(n);
                                }
                                rewardProgress.amount = formatCurrencyNoSymbol2;
                                JsonUtil.execute(new OfferwallTrackTask(d, pushMessage, partnerApp, rewardProgress, context, partnerApp.campaignUuid));
                            }
                            // The backend value replaces the stored usage and becomes the baseline
                            // for the next response.
                            partnerApp.usage = optLong;
                            // The last reward time advances only on a level-up, never for repeat
                            // coins.
                            if (n2 < n3) {
                                partnerApp.lastRewardTime = System.currentTimeMillis();
                            }
                            SdkLogger.logDebug("Playtime", "Set last reward time of " + partnerApp.packageName + " to " + partnerApp.lastRewardTime + " and usage to " + partnerApp.usage);
                            // The engagement notification is cancelled once the app is not
                            // installed or has any playtime.
                            if (!partnerApp.installed || EngageNotifications.getTotalPlaytime(context, partnerApp.packageName) > 0L) {
                                EngageNotifications.cancelNotification(context, partnerApp.packageName);
                            }
                            list.add(partnerApp);
                        }
                    }
                }
                // All updated apps are written in one call. An exception earlier in the loop
                // writes none of them.
                BackendUtils.insertPartnerApps(context, list);
                // Records when a usage response was last processed, under the key bg.
                PreferenceStore.getInstance(context).putValue(System.currentTimeMillis(), "bg");
            }
            catch (Exception ex) {
                // Failures are reported with the raw response and not rethrown. The task always
                // returns null.
                SdkLogger.logWarnException("Pokemon", ex);
                final ErrorReport type3 = new ErrorReport("usage-collection");
                type3.message = "Exception while processing usage response";
                type3.putExtra("Response", String.valueOf(response));
                type3.throwable = ex;
                type3.send();
            }
            return null;
        }
        finally {
            BackendUtils.releaseSemaphore(context);
        }
    }
}
