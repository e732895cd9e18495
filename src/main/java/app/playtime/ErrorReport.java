package app.playtime;

import android.content.Context;
import android.os.Build;

import app.sentry.ErrorLogger;
import app.sentry.Level;
import app.sentry.SentryLogger;

import com.bralalin.vstar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * An SDK error of one type ("init", "usage-collection", ...). send() logs it and hands it, with
 * the extras as tags, to the error logger registered in SdkLogger.listener.
 */
public final class ErrorReport {
    public final String type;
    public String message;
    public Throwable throwable;
    public Level level = Level.ERROR;
    public final HashMap<String, Object> extras = new HashMap<>();

    public ErrorReport(String type) {
        this.type = type;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void addDeviceInfo() {
        putExtra("DeviceModel", Build.MODEL);
        putExtra("OsVersion", Build.VERSION.RELEASE);
    }

    public void send() {
        SdkLogger.writeLog("e", type, message, throwable);
        ErrorLogger errorLogger = (ErrorLogger) SdkLogger.listener.get();
        if (errorLogger != null) {
            HashMap<String, String> tags = new HashMap<>();
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                tags.put(extra.getKey(), String.valueOf(extra.getValue()));
            }
            errorLogger.getRecorder().sendEvent(type, message != null ? message : "", throwable, level, tags);
        }
    }

    /**
     * Registers the Sentry logger once the SDK has its application context. The upload address
     * is the string resource privonor_sentry_url.
     */
    public static void initialize() {
        Context context = PlaytimeManager.appContext;
        if (context != null && SdkLogger.listener.get() == null) {
            SdkLogger.listener.compareAndSet(null, new SentryLogger(BackendUtils.getEventContext(context), "error", "java",
                    context.getString(R.string.privonor_sentry_url)));
        }
    }
}
