package app.playtime;

import android.app.AppOpsManager;
import android.content.Context;

import app.sentry.EventSource;
import kotlin.jvm.functions.Function0;
import app.util.JobRunner;

public final class UsageAccessCallback implements Function0 {
    public final SdkBackend callback;
    public final Context context;
    public final OpChangedListener opListener;
    public final AppOpsManager appOps;
    public final String opName;
    
    public UsageAccessCallback(OpChangedListener opChangedListener, SdkBackend callback, Context context, String opName, AppOpsManager appOpsManager) {
        this.opListener = opChangedListener;
        this.callback = callback;
        this.context = context;
        this.opName = opName;
        this.appOps = appOpsManager;
    }
    
    /**
     * The callback is optional; with none, the steps still run but no analytics events are sent.
     */
    @Override
    public final Object invoke() {
        SdkBackend callback = this.callback;
        Context context = this.context;
        
        if (callback != null) {
            callback.sendEvent(context, new AnalyticsEvent("usage_permission_callback_called",EventSource.USER));
        }
        
        // The listener fires for any watched op change, so only a usage stats change with access
        // actually granted counts as acceptance.
        if (AppOpsManager.OPSTR_GET_USAGE_STATS.equals(this.opName) && DeviceUtils.hasUsageStatsAccess(context)) {
            if (callback != null) {
                callback.sendEvent(context, new AnalyticsEvent("usage_permission_accepted",EventSource.USER));
            }
            
            JobRunner.launch(new UsageAccessGrantTask(context));
            BackendUtils.startAppActivityTracking(context);
            // Watching stops only after access is confirmed; any other change leaves the listener
            // registered, so a later grant is still seen.
            this.appOps.stopWatchingMode(this.opListener);
        }
        
        return null;
    }
}
