/*
 * Handles backend responses, choosing its behaviour by kind. Kind 0 parses reward progress into
 * partner reward toasts. Kind 1 defers to the base handler. Kind 2 stores partner app usage and
 * sets "an". Kind 3 passes a click response to its ClickTrackingData. The meaning of target and
 * data depends on kind, and each branch casts them, so the constructor arguments must match the
 * kind's expected types or a ClassCastException follows.
 */
package app.playtime;

import android.content.Context;
import android.util.Log;

import app.sentry.HttpError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tracking.ClickTrackingData;

public final class CallbackHandler extends SdkBackend {
    public final int kind;
    public final Object target;
    public final Object data;

    /**
     * Takes target as any object and data as a String, matching kind 3, which casts target to
     * ClickTrackingData and data to String.
     */
    public CallbackHandler(Context context, Object target, String data, int choice) {
        super(context);
        this.kind = choice;
        this.target = target;
        this.data = data;
    }

    @Override
    public void logString(String value) {
        switch (this.kind) {
            // Kind 0 expects a JSON object, so a plain string is only warned about instead of
            // processed.
            case 0:
                SdkLogger.logWarning("PrivonorBackend", "Received a raw string response \"" + value + "\" where a JSON object was expected");
                break;
            default:
                super.logString(value);
                break;
        }
    }

    @Override
    public void logArray(JSONArray array) {
        switch (this.kind) {
            case 0:
                SdkLogger.logWarning("PrivonorBackend", "Received a JSON array response \"" + array + "\" where a JSON object was expected");
                break;
            default:
                super.logArray(array);
                break;
        }
    }

    @Override
    public void logObject(JSONObject response) {
        switch (this.kind) {
            case 0:
                // Kind 0 needs target to be a Context and data an ApiBackend, which only the
                // second constructor allows.
                Context context = (Context) this.target;
                PreferenceStore preferences = ((ApiBackend) this.data).prefs;
        try {
            // Without stored config, the currency defaults to "rewards" and amounts are shown as
            // whole coin counts.
            String currency = (String)preferences.getTypedValue("config_Currency", String.class, "rewards");
            boolean isCashCurrency = (boolean)preferences.getTypedValue("config_IsCashCurrency", Boolean.class, false);

            RewardProgress rewardProgress = new RewardProgress(0);
            rewardProgress.currency = currency;

            SdkLogger.logDebug("PrivonorBackend", "JSONObject " + response);
            // A missing "Apps" array leaves the list empty, so no toasts are shown and an empty
            // set is still marked as rewarded.
            JSONArray jsonArray = response.optJSONArray("Apps");
            final ArrayList<AppMetadata> arrayList = new ArrayList<>();
            if (jsonArray != null) {
                // All apps are parsed before any toast is shown. A missing AppID or Coins makes
                // getString or getInt throw, which skips every toast and the marking.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject appAsJson = jsonArray.getJSONObject(i);
                    AppMetadata appMetadata = new AppMetadata();
                    appMetadata.packageName = appAsJson.getString("AppID");
                    appMetadata.coins = appAsJson.getInt("Coins");
                    appMetadata.appName = appAsJson.optString("AppName", "");
                    arrayList.add(appMetadata);
                }
            }
            // The set removes duplicate package names for marking, but each duplicate entry still
            // gets its own toast.
            final HashSet<String> rewardedAppsSet = new HashSet<>();
            for (final AppMetadata appMetadata : arrayList
            ) {
                String appPackageName = appMetadata.packageName;
                int appCoins = appMetadata.coins;
                rewardedAppsSet.add(appPackageName);
                // Cash amounts are stored in hundredths: Coins 250 becomes 2.5 and is formatted
                // for the device locale without a symbol. Otherwise 250 is shown as "250".
                if(isCashCurrency){
                    Locale currentLocaleCurrency = DeviceUtils.getCurrentLocale(context);
                    String formattedCurrency = DeviceUtils.formatCurrencyNoSymbol(currentLocaleCurrency, appCoins / 100.0);
                    // One RewardProgress is reused, and its amount and appName are overwritten for
                    // each app before its toast.
                    rewardProgress.amount = formattedCurrency;
                } else {
                    rewardProgress.amount = String.valueOf(appCoins);
                }
                rewardProgress.appName = appMetadata.appName;


                BackendUtils.showPartnerRewardToast(context, appMetadata.packageName, rewardProgress);
            }
            BackendUtils.markPartnerAppsRewarded(context, rewardedAppsSet);
        } catch (Exception e) {
            SdkLogger.logWarnWithCause("PrivonorBackend", "Exception while parsing PIR Reward Progress Response.", e);
        }
                break;
            case 1:
                super.logObject(response);
                break;
            case 2:
                Context usageContext = (Context) this.target;
                SdkLogger.logDebug(DeviceUtils.TAG, "JSONObject " + response);
                JSONObject usages = response.optJSONObject("AppUsages");
                if (usages != null) {
                    // "AppUsages" maps package names to usage values; optLong gives 0 for a value
                    // that is not a number.
                    ArrayList<PartnerApp> partnerApps = new ArrayList<PartnerApp>(usages.length());
                    Iterator<String> keys = usages.keys();
                    while (keys.hasNext()) {
                        final String packageName = keys.next();
                        final long usageTime = usages.optLong(packageName);
                        final PartnerApp partnerApp = BackendUtils.getPartnerApp(usageContext, packageName);
                        // Packages that do not resolve to a known partner app are skipped rather
                        // than stored.
                        if (partnerApp == null) {
                            continue;
                        }
                        partnerApp.usage = usageTime;
                        partnerApps.add(partnerApp);
                    }
                    BackendUtils.insertPartnerApps(usageContext, partnerApps);
                    PreferenceStore usagePrefs = (PreferenceStore) ((AppDataFetchTask) this.data).data;
                    // "an" is set only when "AppUsages" is present; a response without it falls
                    // through to the break below and leaves the flag unchanged.
                    usagePrefs.putValue(Boolean.TRUE, "an");
                    SdkLogger.logDebug(DeviceUtils.TAG, "Requested data for previously installed apps");
                    break;
                }
                break;
            case 3:
                ClickTrackingData clickTrackingData = (ClickTrackingData) this.target;
                // The base handler runs first, so it still processes the response even when click
                // handling below fails.
                super.logObject(response);
        try {
            clickTrackingData.handleResponse(new ClickInfo(response));
        } catch (Exception e) {
            ErrorReport event = new ErrorReport("s2s_tracking");
            event.message = "bad Response";
            // The error report identifies the click by the data string and includes the raw
            // response.
            event.putExtra("creativeSetUUID", (String) this.data);
            event.putExtra("response", response.toString());
            event.addDeviceInfo();
            event.send();
            SdkLogger.logWarnException("unable to execute s2s Click", e);
            clickTrackingData.activity.onS2sClickFailed(clickTrackingData.campaignUuid, clickTrackingData.appId, clickTrackingData.clickUuid, e);
        }
                break;
            default:
                super.logObject(response);
                break;
        }
    }

    @Override
    public final void handleError(HttpError httpError) {
        switch (this.kind) {
            case 0:
                // The HTTP code is embedded in the message, e.g. "A server error occurred (HTTP
                // 500)", with the original error as cause.
                SdkLogger.logWarnWithCause("PrivonorBackend", "Network error while retrieving PIR reward progress", new PlaytimeServerException("A server error occurred (HTTP " + httpError.code + ")", httpError));
                break;
            case 1:
                Log.w("Playtime", "getAndSaveIcons onError: ", httpError);
                break;
            case 2:
                int statusCode = httpError.code;
                switch (statusCode) {
                    // For usage data, 404 means the user has no usages, so "an" is set just as a
                    // successful fetch would.
                    case 404:
                        SdkLogger.logWarnWithCause(DeviceUtils.TAG, "No usages for this user", httpError);
                        ((PreferenceStore) ((AppDataFetchTask) this.data).data).putValue(Boolean.TRUE, "an");
                        break;
                    default:
                        super.handleError(httpError);
                        throw null;
                }
                break;
            default:
                // Kind 3 and any other unlisted kind end here. Any exception raised is reported as
                // a failed s2s click through the target's ClickTrackingData activity.
                try {
                    super.handleError(httpError);
                    throw null;
                } catch (Exception e) {
                    ClickTrackingData clickTrackingData = (ClickTrackingData) this.target;
                    SdkLogger.logWarnException("unable to execute s2s Click", e);
                    clickTrackingData.activity.onS2sClickFailed(clickTrackingData.campaignUuid, clickTrackingData.appId, clickTrackingData.clickUuid, e);
                } break;
        }
    }

    /**
     * Data comes first and target must be a Context, matching kinds 0 and 2.
     */
    public CallbackHandler(Object data, Context context, Context target, int choice) {
        super(context);
        this.kind = choice;
        this.data = data;
        this.target = target;
    }
}
