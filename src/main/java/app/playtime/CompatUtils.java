package app.playtime;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * These platform types exist only from API 33, so callers must check the SDK level first.
 */
public abstract class CompatUtils {
    public static PackageManager.ApplicationInfoFlags getAppInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    public static OnBackInvokedCallback toBackCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }

    /**
     * The callback must implement OnBackInvokedCallback. Overlay priority gets back events before
     * default-priority callbacks.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, androidx.activity.x_2 callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
