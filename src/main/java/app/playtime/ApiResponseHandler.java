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
import app.util.JsonUtil;

/**
 * Backend response callback. Mode 0 handles the engagement suppression list, mode 1 hands usage
 * responses to {@link UsageResponseTask}, any other mode stores previously installed campaigns.
 */
public final class ApiResponseHandler extends SdkBackend {
    /**
     * Chooses the handling in every callback: 0 is the suppression list, 1 is the usage response,
     * and any other value stores previously installed campaigns. It is fixed at construction.
     */
    public final int mode;
    public final Context context;

    /**
     * The first context goes only to the superclass. The second is the one this class uses for all
     * storage and task work.
     */
    public ApiResponseHandler(final Context context, final Context context2, final int mode) {
        super(context);
        this.mode = mode;
        this.context = context2;
    }

    @Override
    public final void logObject(final JSONObject next) {
        switch (this.mode) {
            default: {
                SdkLogger.logDebug(DeviceUtils.TAG, "JSONObject " + next);
                final HashSet set = new HashSet();
                try {
                    final long currentTimeMillis = System.currentTimeMillis();
                    final JSONObject optJSONObject = next.optJSONObject("Apps");
                    final JSONObject optJSONObject2 = next.optJSONObject("RewardConfigs");
                    // Both objects must be present. If either is missing, nothing is stored and
                    // only the entry log line is written.
                    if (optJSONObject != null && optJSONObject2 != null) {
                        final ArrayList list = new ArrayList();
                        final ArrayList list2 = new ArrayList();
                        final Iterator keys = optJSONObject.keys();
                        while (keys.hasNext()) {
                            final String s = (String) keys.next();
                            final JSONObject jsonObject = optJSONObject.getJSONObject(s);
                            // A stored app is updated in place, so its other fields are kept. Only
                            // a newly created one takes the campaign type from the response.
                            PartnerApp partnerApp = BackendUtils.getPartnerApp(this.context, s);
                            if (partnerApp == null) {
                                set.add(s);
                                partnerApp = new PartnerApp();
                                partnerApp.campaignType = jsonObject.optString("CampaignType");
                            }
                            partnerApp.packageName = s;
                            partnerApp.appName = jsonObject.getString("AppTitle");
                            partnerApp.installed = true;
                            partnerApp.hideEngagementNotif = jsonObject.optBoolean("HideEngagementNotification");
                            // A missing AppTitle or InstalledAt throws and ends the whole batch.
                            // No insert has run by then, because inserts happen only after the
                            // loop.
                            partnerApp.installedAt = DeviceUtils.parseDate(jsonObject.getString("InstalledAt")).getTime();
                            final JSONArray optJSONArray = optJSONObject2.optJSONArray(s);
                            // An app without a reward array is skipped entirely and is not added
                            // to the insert list either.
                            if (optJSONArray == null) {
                                continue;
                            }
                            // Holds the highest level in the array. It stays -1 for an empty
                            // array, and that skips the delete below.
                            int n = -1;
                            for (int i = 0; i < optJSONArray.length(); ++i) {
                                final JSONObject optJSONObject3 = optJSONArray.optJSONObject(i);
                                final RewardConfig rewardEntry = new RewardConfig();
                                rewardEntry.packageName = s;
                                rewardEntry.level = optJSONObject3.optInt("Level");
                                rewardEntry.seconds = optJSONObject3.optLong("Seconds");
                                rewardEntry.value = optJSONObject3.optLong("Coins");
                                rewardEntry.currency = optJSONObject3.optString("Currency");
                                final int level = rewardEntry.level;
                                if (level > n) {
                                    n = level;
                                }
                                list2.add(rewardEntry);
                            }
                            if (n > -1) {
                                // This stops stored levels above the response's top level from
                                // outliving it. For example, response levels 1 to 3 remove a
                                // stored level 4.
                                BackendUtils.deleteRewardLevelsAbove(this.context, n, s);
                            }
                            list.add(partnerApp);
                        }
                        // Both inserts run once for the whole batch, and only after every app
                        // parsed without error.
                        BackendUtils.insertPartnerApps(this.context, list);
                        BackendUtils.insertRewardLevels(this.context, list2);
                        StringBuilder sb = new StringBuilder();
                        sb.append("Created ");
                        sb.append(list.size());
                        sb.append(" previously installed campaigns with ");
                        sb.append(list2.size());
                        sb.append(" reward levels in ");
                        sb.append(System.currentTimeMillis() - currentTimeMillis);
                        sb.append("ms");
                        SdkLogger.logDebug(DeviceUtils.TAG, sb.toString());
                        return;
                    }
                }
                catch (Exception ex2) {
                    // Any parse or storage failure is only logged and never rethrown.
                    SdkLogger.logWarnException(DeviceUtils.TAG, ex2);
                }
                return;
            }
            case 1: {
                // Usage handling is handed to a task instead of running in this callback.
                JsonUtil.submit(new UsageResponseTask(this.context, next));
                return;
            }
            case 0: {
                try {
                    SdkLogger.logDebug("PrivonorBackend", "JSONObject " + next);
                    // This stays null when the key is absent, and an absent key is then treated as
                    // an empty list.
                    Set<Object> emptySet = null;
                    try {
                        final JSONArray optJSONArray2 = next.optJSONArray("EngagementSuppressed");
                        if (optJSONArray2 != null) {
                            emptySet = new HashSet<Object>();
                            for (int j = 0; j < optJSONArray2.length(); ++j) {
                                emptySet.add(optJSONArray2.getString(j));
                            }
                        }
                    }
                    catch (Exception ex3) {
                        SdkLogger.logWarnWithCause("Playtime", "Exception in parsing old Advance Rewarded Packages", ex3);
                        // a partly parsed list is not used
                        emptySet = null;
                    }
                    if (emptySet == null) {
                        // An absent or unparsable list still calls markPartnerAppsRewarded, just
                        // with no packages.
                        emptySet = Collections.emptySet();
                    }
                    BackendUtils.markPartnerAppsRewarded(this.context, emptySet);
                }
                catch (Exception ex4) {
                    SdkLogger.logWarnWithCause("PrivonorBackend", "Exception while parsing PIR Engagement Suppression list Response.", ex4);
                }
                return;
            }
        }
    }

    @Override
    public void logString(final String s) {
        switch (this.mode) {
            default: {
                super.logString(s);
                return;
            }
            case 0: {
                // Mode 0 expects an object. Other shapes are logged and dropped instead of going
                // to the superclass.
                SdkLogger.logWarning("PrivonorBackend", "Received a raw string response \"" + s + "\" where a JSON object was expected");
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
                // In mode 0 a network error is only logged, wrapped with its status code in the
                // message.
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
