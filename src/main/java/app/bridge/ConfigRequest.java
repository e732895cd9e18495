/*
 * Volley string request whose body type, headers and form parameters come from static JsonPaths
 * state rather than the instance. The state is read when Volley asks for each value, so changes
 * made before sending take effect.
 */
package app.bridge;

import text.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRequest extends com.android.volley.toolbox.StringRequest {

    /**
     * Indexes 2, 3 and 6 are platform values to match, and 1, 0 and 4 are the body types returned
     * for them, with 5 as the fallback.
     */
    public static final String[] labels;
    public ConfigRequest(int method, String url, com.android.volley.Response.Listener responseListener, com.android.volley.Response.ErrorListener listener) {
        super(method, url, responseListener, listener);
    }

    @Override
    public final String getBodyContentType() {

        int counter = MessagingHelper.counter;

        String platform = JsonPaths.platform;
        // The hash test only narrows the candidate and equals confirms it, so a different platform
        // with an equal hash still gets labels[5].
        int hashCode = platform.hashCode();

        // Compiled string switch: hash bucket first, then equality
        if (hashCode == 3271912 && platform.equals(ConfigRequest.labels[2]))
            return ConfigRequest.labels[1];
        if (hashCode == 3556653 && platform.equals(ConfigRequest.labels[3]))
            return ConfigRequest.labels[0];
        if (hashCode == 3213227 && platform.equals(ConfigRequest.labels[6]))
            return ConfigRequest.labels[4];
        return ConfigRequest.labels[5];
    }

    @Override
    public final Map getHeaders() {

        HashMap map = new HashMap();

        // Only an array of exactly two items becomes a header, with items[0] as name and items[1]
        // as value, so the default empty array adds none.
        if(JsonPaths.items.length == 2)
            map.put(JsonPaths.items[0], JsonPaths.items[1]);

        return map;
    }

    @Override
    public final Map getParams() {
        // Returns the shared static map itself, so every ConfigRequest sends the same parameters.
        return JsonPaths.headers;
    }

    // Decodes the label table from two sources; each chunk is followed by the length of the next one.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String source = "";
        int limit = 92;
        int length = 25;
        int position = -1;
        boolean secondSource = false;

        while (true) {
            int start = position + 1;
            char[] chars = source.substring(start, start + length).toCharArray();
            int k = 0;
            do {
                chars[k] ^= k % 7 == 0 ? 76 : k % 7 == 1 ? 62 : k % 7 == 2 ? 122 : k % 7 == 3 ? 107 : k % 7 == 4 ? 15 : k % 7 == 5 ? 56 : 33;
                k++;
            } while (k < chars.length);
            decoded[count++] = StringDecoder.fromChars(chars);

            position = start + length;
            // The char right after each chunk gives the next chunk's length, e.g. a 25-char chunk
            // at 0..24 puts the length at 25 and starts the next chunk at 26.
            if (position < limit) {
                length = source.charAt(position);
                continue;
            }
            if (secondSource)
                break;
            secondSource = true;
            source = "";
            limit = 53;
            length = 48;
            position = -1;
        }
        labels = decoded;
    }
}
