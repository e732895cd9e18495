/*
 * Receives parsed backend responses and routes them by the mode fixed at construction. Mode 0
 * turns the engagement suppression array into a set of package names for BackendUtils. Mode 1
 * queues a UsageResponseTask on JobRunner. Any other mode rebuilds partner apps and their reward
 * levels from the Apps and RewardConfigs objects. Raw strings, arrays and HTTP errors are logged
 * locally in mode 0 and passed to SdkBackend in the other modes. The first constructor argument
 * goes to the superclass, while the second is the one used for all database and task work.
 */
package app.playtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sentry.HttpError;
import app.util.JobRunner;

/**
 * Backend response callback. Mode 0 handles the engagement suppression list, mode 1 hands usage
 * responses to {@link UsageResponseTask}, any other mode stores previously installed campaigns.
 */
public final class ApiResponseHandler extends SdkBackend {
    /**
     * Selects the branch in every override; any value other than 0 and 1 takes the default branch.
     */
    public final int mode;
    public final Context context;

    public ApiResponseHandler(final Context context, final Context context2, final int mode) {
        super(context);
        this.mode = mode;
        this.context = context2;
    }

    @Override
    public final void logObject(final JSONObject response) {
        switch (this.mode) {
            default: {
                SdkLogger.logDebug(DeviceUtils.TAG, "JSONObject " + response);
                final HashSet newPackages = new HashSet();
                try {
                    // Start time, used only for the duration in the closing log line.
                    final long currentTimeMillis = System.currentTimeMillis();
                    final JSONObject apps = response.optJSONObject("Apps");
                    final JSONObject rewardConfigs = response.optJSONObject("RewardConfigs");
                    // If either object is missing, nothing is written and control falls through to
                    // the silent return below.
                    if (apps != null && rewardConfigs != null) {
                        final ArrayList partnerApps = new ArrayList();
                        final ArrayList rewardEntries = new ArrayList();
                        final Iterator keys = apps.keys();
                        while (keys.hasNext()) {
                            final String packageName = (String) keys.next();
                            final JSONObject jsonObject = apps.getJSONObject(packageName);
                            // Stored apps are updated in place and keep their campaign type; only
                            // packages not yet stored take CampaignType from the response, which
                            // optString turns into an empty string when absent.
                            PartnerApp partnerApp = BackendUtils.getPartnerApp(this.context, packageName);
                            if (partnerApp == null) {
                                newPackages.add(packageName);
                                partnerApp = new PartnerApp();
                                partnerApp.campaignType = jsonObject.optString("CampaignType");
                            }
                            partnerApp.packageName = packageName;
                            // getString throws when AppTitle or InstalledAt is missing, as can
                            // parsing InstalledAt, and that ends the whole batch because nothing
                            // is inserted until after the loop.
                            partnerApp.appName = jsonObject.getString("AppTitle");
                            partnerApp.installed = true;
                            partnerApp.hideEngagementNotif = jsonObject.optBoolean("HideEngagementNotification");
                            partnerApp.installedAt = DeviceUtils.parseDate(jsonObject.getString("InstalledAt")).getTime();
                            final JSONArray rewardArray = rewardConfigs.optJSONArray(packageName);
                            // A package with no reward array is skipped entirely: its PartnerApp
                            // is neither inserted nor updated, even though its fields were set
                            // above.
                            if (rewardArray == null) {
                                continue;
                            }
                            // Tracks the highest level in the array, e.g. levels 1, 3, 2 leave
                            // maxLevel at 3; an empty array leaves -1, which skips the deletion
                            // but still stores the app.
                            int maxLevel = -1;
                            for (int i = 0; i < rewardArray.length(); ++i) {
                                // optJSONObject yields null for an element that is not an object,
                                // and the optInt call on it then throws, ending the batch in the
                                // catch below.
                                final JSONObject rewardJson = rewardArray.optJSONObject(i);
                                final RewardConfig rewardEntry = new RewardConfig();
                                rewardEntry.packageName = packageName;
                                rewardEntry.level = rewardJson.optInt("Level");
                                rewardEntry.seconds = rewardJson.optLong("Seconds");
                                rewardEntry.value = rewardJson.optLong("Coins");
                                rewardEntry.currency = rewardJson.optString("Currency");
                                final int level = rewardEntry.level;
                                if (level > maxLevel) {
                                    maxLevel = level;
                                }
                                rewardEntries.add(rewardEntry);
                            }
                            if (maxLevel > -1) {
                                // Called with the highest level just received for this package,
                                // before the new levels are inserted after the loop.
                                BackendUtils.deleteRewardLevelsAbove(this.context, maxLevel, packageName);
                            }
                            partnerApps.add(partnerApp);
                        }
                        // Apps are written before reward levels, each list in a single call.
                        BackendUtils.insertPartnerApps(this.context, partnerApps);
                        BackendUtils.insertRewardLevels(this.context, rewardEntries);
                        StringBuilder sb = new StringBuilder();
                        sb.append("Created ");
                        sb.append(partnerApps.size());
                        sb.append(" previously installed campaigns with ");
                        sb.append(rewardEntries.size());
                        sb.append(" reward levels in ");
                        sb.append(System.currentTimeMillis() - currentTimeMillis);
                        sb.append("ms");
                        SdkLogger.logDebug(DeviceUtils.TAG, sb.toString());
                        return;
                    }
                }
                catch (Exception ex2) {
                    // Any failure, including one inside the inserts, is only logged.
                    SdkLogger.logWarnException(DeviceUtils.TAG, ex2);
                }
                return;
            }
            case 1: {
                // The response is processed on JobRunner rather than in this callback; that task
                // releases the BackendUtils semaphore when it finishes.
                JobRunner.submit(new UsageResponseTask(this.context, response));
                return;
            }
            case 0: {
                try {
                    SdkLogger.logDebug("PrivonorBackend", "JSONObject " + response);
                    // Stays null when the array is absent, which, like a parse failure, leads to
                    // an empty set below.
                    Set<Object> suppressedPackages = null;
                    try {
                        final JSONArray suppressedArray = response.optJSONArray("EngagementSuppressed");
                        if (suppressedArray != null) {
                            suppressedPackages = new HashSet<Object>();
                            for (int j = 0; j < suppressedArray.length(); ++j) {
                                suppressedPackages.add(suppressedArray.getString(j));
                            }
                        }
                    }
                    catch (Exception ex3) {
                        SdkLogger.logWarnWithCause("Playtime", "Exception in parsing old Advance Rewarded Packages", ex3);
                        // a partly parsed list is not used
                        suppressedPackages = null;
                    }
                    if (suppressedPackages == null) {
                        suppressedPackages = Collections.emptySet();
                    }
                    // Called even when the list is missing or unparsable, in which case it
                    // receives an empty set.
                    BackendUtils.markPartnerAppsRewarded(this.context, suppressedPackages);
                }
                catch (Exception ex4) {
                    SdkLogger.logWarnWithCause("PrivonorBackend", "Exception while parsing PIR Engagement Suppression list Response.", ex4);
                }
                return;
            }
        }
    }

    @Override
    public void logString(final String value) {
        switch (this.mode) {
            default: {
                super.logString(value);
                return;
            }
            case 0: {
                // Mode 0 expects a JSON object, so other payload shapes are logged and dropped
                // instead of reaching SdkBackend.
                SdkLogger.logWarning("PrivonorBackend", "Received a raw string response \"" + value + "\" where a JSON object was expected");
                return;
            }
        }
    }

    @Override
    public void logArray(final JSONArray jsonArray) {
        switch (this.mode) {
            default: {
                super.logArray(jsonArray);
                return;
            }
            case 0: {
                SdkLogger.logWarning("PrivonorBackend", "Received a JSON array response \"" + jsonArray + "\" where a JSON object was expected");
                return;
            }
        }
    }

    @Override
    public void handleError(final HttpError httpError) {
        switch (this.mode) {
            case 0: {
                // The HTTP status code goes into the message and the HttpError becomes the cause
                // of the logged PlaytimeServerException; nothing is rethrown.
                SdkLogger.logWarnWithCause("PrivonorBackend", "Network error while retrieving PIR Engagement Suppression list", new PlaytimeServerException("A server error occurred (HTTP " + httpError.code + ")", httpError));
                return;
            }
            case 1: {
                super.handleError(httpError);
                throw null;
            }
            default: {
                super.handleError(httpError);
                return;
            }
        }
    }
}
