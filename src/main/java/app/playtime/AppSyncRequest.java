/*
 * Handles the backend's reply to an app sync by updating stored partner apps with install clicks
 * and then finishing the sync. The reply's Apps object is keyed by package name, each entry may
 * carry a ClickUUID, and RejectedClicks lists UUIDs to discard. After the partner apps are written
 * back, engage notifications are shown and the collected package names are stored before the
 * callback fires. Errors also reach the callback, with null.
 */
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
    public final void logObject(JSONObject response) {
        SdkLogger.logDebug("PrivonorBackend", "JSONObject " + response);
        JSONObject apps = response.optJSONObject("Apps");
        JSONArray rejectedClicks = response.optJSONArray("RejectedClicks");
        HashSet rejectedClickUuids = new HashSet();
        if (rejectedClicks != null) {
            for (int i = 0; i < rejectedClicks.length(); i++) {
                rejectedClickUuids.add(rejectedClicks.optString(i));
            }
        }
        final AppSyncCallback appSyncCallback = this.callback;
        // Without an Apps object nothing stored is changed and the callback gets the raw response.
        if (apps == null) {
            appSyncCallback.onSuccess(response);
            return;
        }

        final Context context = this.context;
        final Map allPartnerApps = BackendUtils.getAllPartnerApps(context);
        // Every known partner app starts with no click, so only apps named in this reply end up
        // marked.
        for (final PartnerApp app : (Collection<PartnerApp>) allPartnerApps.values()) {
            app.installClicked = 0L;
        }
        final Iterator<String> keys = apps.keys();
        while (keys.hasNext()) {
            final String packageName = keys.next();
            final PartnerApp partnerApp = (PartnerApp) allPartnerApps.get(packageName);
            if (partnerApp == null) {
                continue;
            } else {
                // The click time is the moment the reply is processed, not a time sent by the
                // server.
                partnerApp.installClicked = System.currentTimeMillis();
                final JSONObject click = apps.optJSONObject(packageName);
                if (click != null) {
                    partnerApp.clickUuid = click.optString("ClickUUID");
                }
                allPartnerApps.put(partnerApp.packageName, partnerApp);
            }
        }
        // Runs after all clicks are applied, so a rejected UUID is cleared whether it came from
        // this reply or was already stored on the app.
        for (final PartnerApp app : (Collection<PartnerApp>) allPartnerApps.values()) {
            if (app.clickUuid != null && rejectedClickUuids.contains(app.clickUuid)) {
                app.clickUuid = "";
                app.installClicked = 0L;
            }
        }
        BackendUtils.insertPartnerApps(context, allPartnerApps.values());
        EngageNotifications.showEngageNotifications(context);
        BackendUtils.insertAppList(context, this.packageNames);
        appSyncCallback.onSuccess(response);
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
