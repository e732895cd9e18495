package app.playtime;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class UsageAccessGrantTask implements Function0 {
    public final Context context;
    
    public UsageAccessGrantTask(Context context) {
        this.context = context;
    }
    
    /**
     * Failures while starting the request are only logged, never rethrown. The result is always
     * null.
     */
    @Override
    public final Object invoke() {
        Context context = this.context;
        try {
            new PlaytimeTask("set-and-handle-usage-accepted", 3).execute(new Context[]{context});
        }
        catch(Exception e) {
            SdkLogger.logInfo("Playtime", new StringBuilder("execPermissionAllowedRequest exception ").append(e.getMessage()).toString());
        }
        
        return null;
    }
}
