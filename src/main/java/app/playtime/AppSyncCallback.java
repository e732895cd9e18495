package app.playtime;

import android.content.Context;

import org.json.JSONObject;

/**
 * End of one partner-app check (PartnerAppReceiver): refreshes the offerwall when a runner was
 * given, then starts the next queued check. AppSyncRequest calls it after a sync, failed or not.
 */
public final class AppSyncCallback {
    public final Context context;
    public final UiThreadRunner runner;

    public AppSyncCallback(Context context, UiThreadRunner runner) {
        this.context = context;
        this.runner = runner;
    }

    public final void onSuccess(JSONObject response) {
        if (runner != null) {
            runner.postToUiThread();
        }
        PartnerAppReceiver.processNext();
    }
}
