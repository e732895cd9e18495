package app.playtime;

import android.Manifest;
import android.content.pm.PackageManager;

import io.privonor.sdk.internal.PrivonorActivity;

import app.sentry.EventSource;
import kotlin.jvm.functions.Function0;

public final class PermissionResultTask implements Function0 {
    public final PrivonorActivity activity;
    public final int[] grantResults;
    public final String[] permissions;
    
    public PermissionResultTask(PrivonorActivity privonorActivity, String[] permissions, int[] grantResults) {
        this.activity = privonorActivity;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
    
    @Override
    public final Object invoke() {
        PrivonorActivity activity = this.activity;
        
        // permissions and grantResults are parallel arrays; grantResults must be at least as long,
        // or indexing throws.
        for (int i = 0; i < this.permissions.length; i++) {
            String permission = this.permissions[i];
            int grantResult = this.grantResults[i];
            if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
                // 0 is PackageManager.PERMISSION_GRANTED; any other result counts as rejected.
                // Other permissions in the same result send no event.
                AnalyticsEvent event = grantResult == PackageManager.PERMISSION_GRANTED
                        ? new AnalyticsEvent("notification_permission_accepted", EventSource.USER)
                        : new AnalyticsEvent("notification_permission_rejected", EventSource.USER);
                activity.sdkBackend.sendEvent(activity, event);
            }
        }
        
        return null;
    }
}
