/*
 * POST request, since method 1 is POST in Volley. Its only header is tokenKey mapped to the
 * ConfigLoadListener's tag, read when Volley asks for headers, so a tag set after construction is
 * still sent. No error listener is passed, so this request reports no errors to a listener of its
 * own.
 */
package app.bridge;

import app.callbacks.ProtectionCallback;
import text.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public final class TokenRequest extends com.android.volley.toolbox.StringRequest {

    public static final String tokenKey;
    public final ConfigLoadListener loginHolder;
    public TokenRequest(ConfigLoadListener _holder, String _api, ProtectionCallback _listener) {
        super(1, _api, _listener, null);
        loginHolder = _holder;
    }

    static {
        char[] chars = "".toCharArray();
        int p = 0;
        do {
            chars[p] ^= p % 7 == 0 ? 3 : p % 7 == 1 ? 39 : p % 7 == 2 ? 14 : p % 7 == 3 ? 91 : p % 7 == 4 ? 53 : p % 7 == 5 ? 36 : 98;
            p++;
        } while (p < chars.length);
        tokenKey = StringDecoder.fromChars(chars);
    }

    @Override
    public final Map getHeaders() {
        HashMap map = new HashMap();
        String token = loginHolder.tag;
        map.put(tokenKey, token);
        return map;
    }
}
