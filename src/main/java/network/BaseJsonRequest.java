package network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** A Volley JSON POST/GET request that subclasses add form params or headers to. */
public class BaseJsonRequest extends JsonObjectRequest {
    public BaseJsonRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
