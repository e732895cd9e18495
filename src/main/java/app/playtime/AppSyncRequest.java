package app.playtime;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import app.sentry.HttpError;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppSyncRequest extends SdkBackend {
    public final Context context;
    public final AppSyncCallback callback;
    public final Collection packageNames;

    public AppSyncRequest(Context context, AppSyncCallback appSyncCallback, Context context2, Collection collection) {
        super(context);
        this.callback = appSyncCallback;
        this.context = context2;
        this.packageNames = collection;
    }

    @Override
    public final void logObject(JSONObject jSONObject) {
        SdkLogger.logDebug("PrivonorBackend", "JSONObject " + jSONObject);
        // "Apps" maps package names to click data. "RejectedClicks" lists click UUIDs to revoke.
        JSONObject optJSONObject = jSONObject.optJSONObject("Apps");
        JSONArray optJSONArray = jSONObject.optJSONArray("RejectedClicks");
        HashSet hashSet = new HashSet();
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                hashSet.add(optJSONArray.optString(i));
            }
        }
        final AppSyncCallback appSyncCallback = this.callback;
        // Without "Apps", the stored partner apps are left untouched and the callback still
        // reports success.
        if (optJSONObject == null) {
            appSyncCallback.onSuccess(jSONObject);
            return;
        }

        final Context c = this.context;
        final Map allPartnerApps = BackendUtils.getAllPartnerApps(c);
        // Every partner app is reset to unclicked first, so only apps named in this response end
        // up clicked.
        for (final PartnerApp next : (Collection<PartnerApp>) allPartnerApps.values()) {
            next.installClicked = 0L;
        }
        final Iterator<String> keys = optJSONObject.keys();
        while (keys.hasNext()) {
            final String packageName = keys.next();
            final PartnerApp partnerApp = (PartnerApp) allPartnerApps.get(packageName);
            // Packages in the response that are not known partner apps are ignored.
            if (partnerApp == null) {
                continue;
            } else {
                partnerApp.installClicked = System.currentTimeMillis();
                final JSONObject optJSONObject3 = optJSONObject.optJSONObject(packageName);
                if (optJSONObject3 != null) {
                    partnerApp.clickUuid = optJSONObject3.optString("ClickUUID");
                }
                allPartnerApps.put(partnerApp.packageName, partnerApp);
            }
        }
        // This runs after marking, so a rejected click UUID overrides a click set from the same
        // response. The UUID is cleared to an empty string.
        for (final PartnerApp appInfo2 : (Collection<PartnerApp>) allPartnerApps.values()) {
            if (appInfo2.clickUuid != null && hashSet.contains(appInfo2.clickUuid)) {
                appInfo2.clickUuid = "";
                appInfo2.installClicked = 0L;
            }
        }
        BackendUtils.insertPartnerApps(c, allPartnerApps.values());
        EngageNotifications.showEngageNotifications(c);
        BackendUtils.insertAppList(c, this.packageNames);
        appSyncCallback.onSuccess(jSONObject);
    }

    /**
     * A failed sync also ends the check, so the queue moves on; the error is only logged.
     */
    @Override
    public final void handleError(HttpError error) {
        try {
            super.handleError(error);
        } catch (HttpException e) {
            SdkLogger.logWarnException("PrivonorBackend", e);
        }
        this.callback.onSuccess(null);
    }
}
