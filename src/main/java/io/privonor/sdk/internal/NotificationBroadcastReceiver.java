package io.privonor.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.playtime.AnalyticsEvent;
import app.playtime.PlaytimeManager;
import app.playtime.SdkBackend;
import app.sentry.EventSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the tap on an engagement notification (EngageNotifications): "open_app" launches the
 * partner app app_id, and the user event named in privonor_user_event is sent.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String appId = intent.getStringExtra("app_id");
        if ("open_app".equals(intent.getStringExtra("privonor_action")) && appId != null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(appId);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
        String event = intent.getStringExtra("privonor_user_event");
        if (event != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("AppID", appId);
            new SdkBackend(PlaytimeManager.getBackend()).sendEvent(context, new AnalyticsEvent(event, EventSource.USER, extras));
        }
    }
}
