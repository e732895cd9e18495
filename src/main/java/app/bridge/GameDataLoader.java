/*
 * Turns a Volley string response into a list of item maps for an offer adapter's listener. The
 * request's JSON params say where the item array sits and which path inside each item supplies
 * each field. JsonPaths supplies path lookup, an exclusion set and shared values (a price
 * multiplier, mode, language, region, token) used to fill in links. Each kept item gets an id,
 * copied fields, a rescaled integer price and a built link, and the list goes to onGiftList. Any
 * parse or lookup error ends in onFailure with code 0.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.android.volley.Response;
import dispatch.ResponseHolder;
import text.StringDecoder;
import app.ui.ResponseCallback;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a list response into item maps and hands them to the adapter's listener.
 */
public final class GameDataLoader implements Response.Listener {

    public static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[28];
        String[] packs = {"", ""};
        int[] limits = {306, 11};
        int[] firstLengths = {5, 4};
        int count = 0;
        for (int pack = 0; pack < packs.length; pack++) {
            String packed = packs[pack];
            int start = 0;
            int length = firstLengths[pack];
            while (true) {
                char[] chars = packed.substring(start, start + length).toCharArray();
                int position = 0;
                do {
                    // Same segment decoding as the other tables, each char XORed with a
                    // seven-position cycling mask.
                    chars[position] = (char) (chars[position] ^ mask(position % 7));
                    position++;
                } while (position < chars.length);
                decoded[count++] = StringDecoder.fromChars(chars);
                int next = start + length;
                if (next >= limits[pack]) {
                    break;
                }
                length = packed.charAt(next);
                start = next + 1;
            }
        }
        strings = decoded;
    }

    private static int mask(int position) {
        switch (position) {
            case 0:
                return 125;
            case 1:
                return 115;
            case 2:
                return 116;
            case 3:
                return 5;
            case 4:
                return 16;
            case 5:
                return 2;
            default:
                return 122;
        }
    }

    /**
     * Carries both the callback holder used to reach the listener and the params that map response
     * paths to item fields.
     */
    public final TrackingUrlRequest data;
    /**
     * When true, the price divisor is read from the response instead of staying at 1.0.
     */
    public final boolean scaled;

    public GameDataLoader(TrackingUrlRequest data, boolean scaled) {
        this.data = data;
        this.scaled = scaled;
    }

    @Override
    public void onResponse(Object response) {
        String responseBody = (String) response;
        ResponseHolder holder = data.callback;
        int counter = MessagingHelper.counter;
        // Any exception below, such as JSONException for a missing param key or
        // NumberFormatException for a bad number, goes to the catch, which appends "" so a null
        // message still arrives as text.
        try {
            JSONObject requestParams = data.params;
            OfferAdapterCallback callback = (OfferAdapterCallback) holder.adapter;
            // Mapped string keys from request options
            String key = requestParams.getString(strings[12]);

            JSONArray root;
            float syntheticScale = 1.0f;

            // The body is a bare array when the key equals a fixed table value; otherwise it is an
            // object whose array is reached by a path lookup or by a direct key.
            if (key.equals(strings[8])) {
                root = new JSONArray(responseBody);
            } else {
                JSONObject parsed = new JSONObject(responseBody);
                if (key.contains("")) {
                    // In this branch both the array and, when scaled, the divisor come from
                    // optPath; the divisor is a field of a separate nested object in the same
                    // response.
                    root = new JSONArray(JsonPaths.optPath(parsed, key));
                    if (scaled) {
                        syntheticScale = Float.parseFloat(
                                new JSONObject(JsonPaths.optPath(parsed, strings[13]))
                                        .getString(strings[9]));
                    }
                } else {
                    // A missing direct key is reported as a failure, and nothing is passed to
                    // onGiftList.
                    if (!parsed.has(key)) {
                        ((ResponseCallback) callback.listener).onFailure(0, strings[10]
                        );
                        return;
                    }
                    root = parsed.getJSONArray(key);
                }
            }

            ArrayList<HashMap<String, String>> list = new ArrayList<>();

            for (int i = 0; i < root.length(); i++) {
                JSONObject node = root.getJSONObject(i);

                // Skip items whose id is listed as excluded
                String id = JsonPaths.optPath(node, requestParams.getString(strings[11]));
                // Exclusion is tested on the text form of the id; skipped items leave no gap in
                // the list.
                if (JsonPaths.excludedIds.contains(""+id+"")) {
                    continue;
                }

                HashMap<String, String> item = new HashMap<>();

                item.put(strings[2], id);
                item.put(strings[1], JsonPaths.optPath(node, requestParams.getString(strings[16])));
                item.put(strings[26], JsonPaths.optPath(node, requestParams.getString(strings[21])));

                // Multiply the price by the rate and divide by the response's scale
                float rawPrice = Float.parseFloat(
                        JsonPaths.optPath(node, requestParams.getString(strings[25])));
                // With a raw price of 2.5 and index 100, a divisor of 1.0 gives 250 and 2.0 gives
                // 125; the int cast truncates toward zero, so 2.99 with index 1 gives 2.
                int scaledPrice = (int) (rawPrice * JsonPaths.index / syntheticScale);
                item.put(strings[27], String.valueOf(scaledPrice));
                item.put(strings[19], JsonPaths.optPath(node, requestParams.getString(strings[7])));

                // The link starts from the item's own value at the configured path.
                String b = JsonPaths.optPath(node, requestParams.getString(strings[15]));
                // Unless the params' slot equals a fixed table value, a params template is
                // appended with its placeholders filled by mode, upper-case mode (Locale.ROOT),
                // language, region and token.
                if (!requestParams.getString(strings[6]).equals(strings[22])) {
                    b += requestParams.getString(strings[14])
                            .replace(strings[20], JsonPaths.mode)
                            .replace(strings[24], JsonPaths.mode.toUpperCase(Locale.ROOT))
                            .replace(strings[4], JsonPaths.language)
                            .replace(strings[18], JsonPaths.region)
                            .replace(strings[5], JsonPaths.token)
                    ;
                }
                // The single entry is appended only when items holds exactly one; with zero or
                // several, nothing is added.
                if (JsonPaths.items.length == 1) {
                    if (b.contains("")) {
                        b += "" + JsonPaths.items[0];
                    } else {
                        b += "" + JsonPaths.items[0];
                    }
                }

                // These replacements run after the appends, so they also rewrite text that the
                // template and the item entry added.
                b = b.replace(strings[17], JsonPaths.token);
                b = b.replace(strings[0], strings[3]);
                item.put(strings[23], b);

                // Items keep the order they had in the response array.
                list.add(item);
            }

            ((ResponseCallback) callback.listener).onGiftList(list);
        } catch (Exception e) {
            ((ResponseCallback) ((OfferAdapterCallback) holder.adapter).listener).
                    onFailure(0, e.getMessage() + "");
        }
    }
}
