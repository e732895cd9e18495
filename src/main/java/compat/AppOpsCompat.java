/*
 * Reads the usage-stats app-op mode for a uid and package; unsafeCheckOpNoThrow needs API 29 or
 * later.
 */
package compat;

import android.app.AppOpsManager;

public abstract class AppOpsCompat {
    /** The usage-stats mode of the package. */
    public static int unsafeCheckOpNoThrow(AppOpsManager appOpsManager, int uid, String packageName) {
        return appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
    }
}
