/*
 * Lists every installed package as an AppListEntry keyed by package name, with its first-install
 * time and application flags; the entry's other fields keep their defaults.
 */
package app.playtime;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;

/**
 * The apps installed on the device, as AppList rows keyed by package name.
 */
public final class InstalledApps {

    public static HashMap<String, AppListEntry> collectInstalledApps(Context context) {
        HashMap<String, AppListEntry> apps = new HashMap<>();
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
            AppListEntry app = new AppListEntry();
            app.packageName = packageInfo.packageName;
            app.installedAt = packageInfo.firstInstallTime;
            // A package without ApplicationInfo gets flags 0.
            app.flags = packageInfo.applicationInfo == null ? 0 : packageInfo.applicationInfo.flags;
            apps.put(app.packageName, app);
        }
        return apps;
    }
}
