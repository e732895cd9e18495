package app.bridge;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The JSON reply of CacheStore.enqueueJsonRequest: with checkStatus it goes through JsonResponseHandler's status rule,
 * else straight to the callback.
 */
public final class RequestListener implements Response.Listener<JSONObject> {
    public final boolean checkStatus;
    public final Context context;
    public final ResultCallback callback;

    public RequestListener(boolean checkStatus, Context context, ResultCallback callback) {
        this.checkStatus = checkStatus;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (checkStatus) {
            new JsonResponseHandler(callback).onResponse(response.toString());
        } else {
            callback.onSuccess(response);
        }
    }
}
