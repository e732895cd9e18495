package app.playtime;

import android.content.Context;
import android.database.Cursor;

import io.privonor.sdk.internal.DatabaseContentProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The difference between the stored AppList and the apps installed now: removedApps are stored
 * but gone, addedApps are installed but not stored. SdkInitCallback applies it to AppList.
 */
public final class AppListChanges {
    public final Map<String, AppListEntry> removedApps = new HashMap<>();
    public final Map<String, AppListEntry> addedApps;

    public AppListChanges(Context context) {
        addedApps = InstalledApps.collectInstalledApps(context);
        Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.buildUri(context, "AppList"), null, null, null, null);
        try {
            for (AppListEntry stored : BackendUtils.parseAppListEntries(cursor).values()) {
                if (addedApps.remove(stored.packageName) == null) {
                    removedApps.put(stored.packageName, stored);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
