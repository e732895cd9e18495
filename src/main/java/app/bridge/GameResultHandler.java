package app.bridge;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Base of the backend-request callbacks: a subclass overrides the results it handles and the others are ignored.
 * It also holds the app's one Volley request queue.
 */
public abstract class GameResultHandler {

    public static RequestQueue queue;

    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /** True for a value that is not null and not blank. */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** A reply's values as strings, by key. */
    public static HashMap toMap(JSONObject response) {
        HashMap map = new HashMap();
        for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, response.optString(key));
        }
        return map;
    }

    public void onResult(String result) {
    }

    public void onSuccess(String result) {
        onResult(result);
    }

    public void onFailure(int code, String message) {
    }

    public void onError(int code, String message) {
        onFailure(code, message);
    }

    public void onResponseMap(HashMap map) {
    }

    public void onGiftList(ArrayList list) {
    }
}
