package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/** The app's preferences and its log line. */
public final class JsonUtil {

    /** The app's default preferences, the same file the bridge classes read. */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void log(String message) {
        Log.w("InstallReferrerClient", message);
    }
}
