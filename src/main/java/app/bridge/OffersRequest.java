package app.bridge;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** GET of the API offer list, sent with the user's auth token in SessionRequest's header. */
public final class OffersRequest extends StringRequest {
    public final String token;

    public OffersRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        super(url, listener, errorListener);
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(SessionRequest.sessionKey, token);
        return headers;
    }
}
