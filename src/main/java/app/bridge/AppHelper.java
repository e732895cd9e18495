package app.bridge;

import android.content.Context;

/** CacheStore under the name RegisterCallback stores the new account's values by. */
public abstract class AppHelper extends CacheStore {
    public static void putString(Context context, String key, String value) {
        saveCached(context, key, value);
    }
}
