/*
 * A Volley JSON request that sends one header derived from a PPV object. The constructor passes
 * the URL, body and listeners to JsonObjectRequest and keeps the PPV. Each call to getHeaders maps
 * the fixed PARAM_KEY to AppInfo.getAuthToken(ppv). Volley uses POST when a body is given and GET
 * when it is null.
 */
package app.bridge;

import text.StringDecoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.eldatia.mintlib.PPV;

public final class PpvJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {
    public static final String PARAM_KEY;
    /**
     * Kept only so getHeaders can work out the token each time headers are requested.
     */
    public final PPV ppv;

    public PpvJsonRequest(PPV ppv2, String str, JSONObject jSONObject, LaunchResponseHandler cacheResponseListener2, ViewResetAction errorListener2) {
        super(str, jSONObject, cacheResponseListener2, errorListener2);
        this.ppv = ppv2;
    }

    @Override
    public final Map getHeaders() {
        // A new map is built on every call and replaces the base class's headers, so this request
        // sends only this one entry.
        HashMap hashMap = new HashMap();
        hashMap.put(PARAM_KEY, AppInfo.getAuthToken(this.ppv));
        return hashMap;
    }

    // Decode the obfuscated key with a repeating 7-value XOR.
    static {
        char[] charArray = "".toCharArray();
        int i = 0;
        do {
            char c = charArray[i];
            // The XOR value is chosen by position modulo 7; for example, index 9 gives 9 % 7 = 2
            // and uses 46.
            switch (i % 7) {
                case 0:
                    charArray[i] = (char) (c ^ 107);
                    break;
                case 1:
                    charArray[i] = (char) (c ^ 109);
                    break;
                case 2:
                    charArray[i] = (char) (c ^ 46);
                    break;
                case 3:
                    charArray[i] = (char) (c ^ 11);
                    break;
                case 4:
                    charArray[i] = (char) (c ^ 3);
                    break;
                case 5:
                    charArray[i] = (char) (c ^ 28);
                    break;
                default:
                    charArray[i] = (char) (c ^ 64);
                    break;
            }
            i++;
        } while (i < charArray.length);

        // StringDecoder.decode turns the XOR-ed characters into the final key, set once per class
        // load.
        PARAM_KEY = StringDecoder.decode(charArray);
    }
}
