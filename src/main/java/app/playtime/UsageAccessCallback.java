package app.playtime;

import android.app.AppOpsManager;
import android.content.Context;

import app.sentry.EventSource;
import functions.GameResultHandler;
import util.JsonUtil;

public final class UsageAccessCallback implements GameResultHandler {
    public final Callback callback;
    public final Context context;
    public final OpChangedListener opListener;
    public final AppOpsManager appOps;
    public final String opName;
    
    public UsageAccessCallback(OpChangedListener opChangedListener, Callback callback, Context context, String opName, AppOpsManager appOpsManager) {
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
        Callback callback = this.callback;
        Context context = this.context;
        
        if (callback != null) {
            callback.sendEvent(context, new AnalyticsEvent("usage_permission_callback_called",EventSource.USER,null,null,24));
        }
        
        // The listener fires for any watched op change, so only a usage stats change with access
        // actually granted counts as acceptance.
        if ("android:get_usage_stats".equals(this.opName) && DeviceUtils.hasUsageStatsAccess(context)) {
            if (callback != null) {
                callback.sendEvent(context, new AnalyticsEvent("usage_permission_accepted",EventSource.USER,null,null,24));
            }
            
            JsonUtil.launch(new UsageAccessGrantTask(context));
            PlaytimeUtil.startAppActivityTracking(context);
            // Watching stops only after access is confirmed; any other change leaves the listener
            // registered, so a later grant is still seen.
            this.appOps.stopWatchingMode(this.opListener);
        }
        
        return null;
    }
}
