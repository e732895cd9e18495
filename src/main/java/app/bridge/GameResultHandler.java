package app.bridge;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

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
