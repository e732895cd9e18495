/*
 * Sends a JSON body through Volley and adds one header whose value is the auth token looked up for
 * the owning task's game.
 */
package app.bridge;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** GameStatsTask's signed play-time report, sent with the user's auth token like PpvJsonRequest. */
public final class JsonPostRequest extends JsonObjectRequest {
    public final GameStatsTask task;

    /**
     * Volley's four-argument constructor uses POST when body is non-null and GET when it is null.
     */
    public JsonPostRequest(GameStatsTask task, String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
        this.task = task;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read each time headers are built, not stored when the request is created.
        headers.put(PpvJsonRequest.PARAM_KEY, AppInfo.getAuthToken(task.game));
        return headers;
    }
}
