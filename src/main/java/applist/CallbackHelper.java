package applist;

import android.content.Context;
import android.database.Cursor;

import app.playtime.BackendUtils;
import app.playtime.AppListEntry;
import io.privonor.sdk.internal.DatabaseContentProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The difference between the stored AppList and the apps installed now: removedApps are stored
 * but gone, addedApps are installed but not stored. SdkInitCallback applies it to AppList.
 */
public final class CallbackHelper {
    public final Map<String, AppListEntry> removedApps = new HashMap<>();
    public final Map<String, AppListEntry> addedApps;

    public CallbackHelper(Context context) {
        addedApps = a3.CallbackHelper.collectInstalledApps(context);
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
