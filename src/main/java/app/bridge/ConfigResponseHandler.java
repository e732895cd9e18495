package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Iterator;

import app.ui.SplashCallback;

/**
 * The server check reply (TopicOperationQueue): its values go to SessionStore, and its message ("minCode,flag") to
 * Splash; a status below 1 is a failure with that code.
 */
public final class ConfigResponseHandler implements Response.Listener<JSONObject> {
    /** Reply field names: status, message (texts absent here). */
    public static final String[] keys = new String[2];
    public final Context context;
    public final SplashCallback callback;
    public final String token;
    public final SharedPreferences prefs;
    public final String countryCode;

    public ConfigResponseHandler(Context context, SplashCallback callback, String token, SharedPreferences prefs, String countryCode) {
        this.context = context;
        this.callback = callback;
        this.token = token;
        this.prefs = prefs;
        this.countryCode = countryCode;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            int status = response.getInt(keys[0]);
            if (status < 1) {
                callback.onFailure(status, response.getString(keys[1]));
                return;
            }
            for (Iterator<String> it = response.keys(); it.hasNext(); ) {
                String key = it.next();
                SessionStore.put(key, response.getString(key));
            }
            callback.onResult(response.getString(keys[1]));
        } catch (Exception e) {
            callback.onFailure(0, "" + e.getMessage());
        }
    }
}
