/*
 * JSON object request that adds one header, sessionKey mapped to the session id, only when an id
 * was given, so a null id sends no extra headers. Volley's four-argument JsonObjectRequest
 * constructor sends POST when a body is given and GET when it is null.
 */
package app.bridge;

import text.StringDecoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SessionRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public static final String sessionKey;
    public final String sessionId;

    public SessionRequest(String url, JSONObject jsonRequest, RequestListener listener, ErrorListenerAdapter errorListener, String sessionId) {
        super(url, jsonRequest, listener, errorListener);
        this.sessionId = sessionId;
    }

    @Override
    public final Map getHeaders() {
        HashMap params = new HashMap();
        String sessionId = this.sessionId;
        if(sessionId != null) {
            params.put(sessionKey, sessionId);
        }
        return params;
    }

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            chars[i] ^= i % 7 == 0 ? 69 : i % 7 == 1 ? 36 : i % 7 == 2 ? 89 : i % 7 == 3 ? 104 : i % 7 == 4 ? 88 : i % 7 == 5 ? 99 : 20 ;
            i++;
        } while (i < chars.length);
        sessionKey = StringDecoder.fromChars(chars);
    }
}
