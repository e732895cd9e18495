package app.bridge;

import com.android.volley.Response;

import org.json.JSONObject;

import app.account.listeners.RequestCallback;

/** The password-recovery reply: a status below 1 is an error with its message, else the message is the result. */
public final class JsonResponseListener implements Response.Listener<JSONObject> {
    /** Reply field names: status, error message, message (texts absent here). */
    public static final String[] keys = new String[3];
    public final RequestCallback callback;

    public JsonResponseListener(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getInt(keys[0]) < 1) {
                callback.onError(response.getInt(keys[0]), response.getString(keys[1]));
            } else {
                callback.onSuccess(response.getString(keys[2]));
            }
        } catch (Exception e) {
            callback.onError(0, "" + e.getMessage());
        }
    }
}
