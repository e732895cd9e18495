package app.playtime;

/**
 * The SDK's device facts under the name most playtime files call them (same class as DeviceUtils).
 */
public abstract class SystemInfoUtils extends DeviceUtils {
    public static final String LOG_TAG = TAG;
}
