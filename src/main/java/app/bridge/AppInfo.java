package app.bridge;

import android.content.Context;

import storage.LocalStore;
import android.preference.PreferenceManager;

/**
 * The signed-in user's stored values (saved by LoginHandler/RegisterCallback through CacheStore) and the key tables.
 * The tables' texts are absent here (the arrays only have the lengths their callers index).
 */
public abstract class AppInfo {
    public static final String[] keys = new String[51];
    public static final String[] paths = new String[22];
    public static final String[] strings = new String[54];
    public static boolean checked;
    public static boolean enabled;
    public static boolean active;
    public static int flags;

    public static String getAuthToken(Context context) {
        return CacheStore.loadCached(context, keys[0]);
    }

    public static String getInfo(Context context) {
        return CacheStore.loadCached(context, keys[2]);
    }

    public static String getUserId(Context context) {
        return CacheStore.loadCached(context, keys[1]);
    }

    public static String getClientId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("gid", "");
    }

    public static void logout(Context context) {
        CacheStore.removeCached(context, keys[0]);
        LocalStore.clear();
    }

    public static void reset(Context context) {
        logout(context);
        CacheStore.removeCached(context, keys[1]);
        CacheStore.removeCached(context, keys[2]);
        SessionStore.cache.clear();
        checked = false;
    }
}
