/*
 * Handles a login reply given as a JSON string. A reply with a keys[6] field and a keys[3] code
 * below 1 fails with that code. Otherwise the keys[4] value must split into exactly two parts, and
 * then two response values are saved through CacheStore against the Deeplink before success is
 * reported. Parse errors and missing keys end as failures with code 0.
 */
package app.bridge;

import app.account.listeners.DeeplinkCallback;
import text.StringDecoder;

import com.bralalin.vstar.account.Deeplink;

import org.json.JSONObject;

public final class LoginResponseHandler implements com.android.volley.Response.Listener {

    public static final String[] keys;
    public final DeeplinkCallback listener;
    public final Deeplink deeplink;

    public LoginResponseHandler(DeeplinkCallback listener, Deeplink deeplink) {
        this.listener = listener;
        this.deeplink = deeplink;
    }

    @Override
    public final void onResponse(Object response) {
        String body = (String) response;
        Deeplink link = deeplink;
        DeeplinkCallback callback = listener;
        int counter = MessagingHelper.counter;
        try {
            JSONObject j = new JSONObject(body);
            // A code of 0 or -2 fails here, while a code of 1 or more, or a reply with no keys[6]
            // field, goes on to the value check.
            if (j.has(keys[6]) && j.getInt(keys[3]) < 1) {
                callback.onFailure(j.getInt(keys[3]), j.getString(keys[1]));
            } else {
                // split treats keys[8] as a regular expression.
                String[] c = j.getString(keys[4]).split(keys[8]);
                if (c.length == 2) {
                    // The whole value is stored, not its two parts.
                    CacheStore.saveCached(link, keys[2], j.getString(keys[4]));
                    CacheStore.saveCached(link, keys[5], j.getString(""));
                    callback.onSuccess(keys[0]);
                } else {
                    // One part or three or more parts fail with message keys[7], and nothing is
                    // saved.
                    callback.onFailure(0, keys[7]);
                }
            }
        } catch(Exception e){
            callback.onFailure(0, "" + e.getMessage());
        }
    }

    // Decodes the key table from two sources; each chunk is followed by the length of the next one.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String source = "";
        int limit = 46;
        int length = 7;
        int position = -1;
        boolean secondSource = false;

        while (true) {
            int start = position + 1;
            char[] chars = source.substring(start, start + length).toCharArray();
            int k = 0;
            do {
                chars[k] ^= k % 7 == 0 ? 8 : k % 7 == 1 ? 21 : k % 7 == 2 ? 18 : k % 7 == 3 ? 74 : k % 7 == 4 ? 32 : k % 7 == 5 ? 90 : 56;
                k++;
            } while (k < chars.length);
            decoded[count++] = StringDecoder.fromChars(chars);

            position = start + length;
            if (position < limit) {
                length = source.charAt(position);
                continue;
            }
            if (secondSource)
                break;
            secondSource = true;
            source = "";
            limit = 30;
            length = 26;
            position = -1;
        }
        keys = decoded;
    }
}
