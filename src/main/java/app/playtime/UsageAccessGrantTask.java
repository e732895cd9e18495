package app.playtime;

import android.content.Context;

import functions.GameResultHandler;
import j$.time.format.DateTimeFormatter;
import util.StringUtil;

public final class UsageAccessGrantTask implements GameResultHandler {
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
            DateTimeFormatter formatter = DeviceUtils.dateFormatter;
            new RequestTask("set-and-handle-usage-accepted", 3).execute(new Context[]{context});
        }
        catch(Exception e) {
            SdkLogger.logInfo("Playtime", StringUtil.builder("execPermissionAllowedRequest exception ").append(e.getMessage()).toString());
        }
        
        return null;
    }
}
