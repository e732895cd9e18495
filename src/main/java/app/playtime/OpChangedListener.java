package app.playtime;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;

import app.callbacks.ProtectionCallback;
import app.util.JobRunner;

public final class OpChangedListener implements AppOpsManager.OnOpChangedListener {
    public final SdkBackend callback;
    public final Context context;
    public final PendingIntent intent;
    public final AppOpsManager appOps;
    
    public OpChangedListener(ProtectionCallback protectionCallback, PendingIntent pendingIntent, SdkBackend callback, Context context, AppOpsManager appOpsManager) {
        this.intent = pendingIntent;
        this.callback = callback;
        this.context = context;
        this.appOps = appOpsManager;
    }
    
    @Override
    public final void onOpChanged(String op, String packageName) {
        try {
            this.intent.send();
        } catch (PendingIntent.CanceledException e) {
            SdkLogger.logError("Playtime", new StringBuilder("PendingIntent.CanceledException ").append(e.getMessage()).toString());
        }
        // Passing this lets the callback stop watching once usage access is granted.
        JobRunner.dispatch(new UsageAccessCallback(this, this.callback, this.context, op, this.appOps));
    }
}
