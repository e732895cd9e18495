/*
 * A Volley JSON object request that carries one extra parameter: getParams pairs the name prepared
 * at class load with the value given to the constructor.
 */
package app.bridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import text.StringDecoder;
import libraries.LibraryRegistry;
import com.android.volley.toolbox.JsonObjectRequest;

public final class SingleParamRequest extends JsonObjectRequest {
    public final String value;
    public static final String key;

    @Override
    public final Map getParams() {
        // A new map is built on each call, so a caller that changes it does not affect later
        // calls.
        HashMap params = new HashMap();
        params.put(key, value);
        return params;
    }

    // Decodes the parameter name.
    static {
        char[] chars = "".toCharArray();
        int size = chars.length;
        int index = 0;
        if (size <= 1 || size > index) {
            do {
                int step = index;
                while (true) {
                    char ch = chars[index];
                    int slot = step % 7;
                    chars[index] = (char) (ch ^ (slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 34 : 47 : 52 : 30 : 57 : 100 : 89));
                    step++;
                    if (size != 0) {
                        break;
                    }
                    index = size;
                }
                index = step;
            } while (size > index);
        }
        key = StringDecoder.decode(chars);
    }

    public SingleParamRequest(String url, JSONObject body, ConfigResponseHandler listener, LibraryRegistry errorListener, String value) {
        // With this four-argument constructor, Volley sends POST when body is non-null and GET
        // when it is null; value is stored only after the superclass is set up.
        super(url, body, listener, errorListener);
        this.value = value;

    }
}
