/*
 * Shared static configuration for the network layer, which other classes read and write, plus
 * optPath. That method reads a string at a delimited path of one to three segments in a JSONObject
 * and treats a digit-only second segment as an array index. Decoding the key table at class load
 * also sets items empty and platform to keys[6].
 */
package app.bridge;

import android.text.TextUtils;

import text.StringDecoder;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class JsonPaths {

    public static final String[] keys;
    /**
     * Used directly as the form parameters of every ConfigRequest.
     */
    public static HashMap headers;

    public static String mode;
    public static String message;
    public static String token;
    public static String platform;
    public static String[] items;
    /** Ids of offers not to list (an id joined to its separators, see GameDataLoader); none by default. */
    public static String excludedIds = "";
    public static int index;
    public static String region;
    public static String language;

    public static String optPath(JSONObject root, String path) {
        int counter = MessagingHelper.counter;
        // String.split treats keys[4] as a regular expression.
        String[] s = path.split(keys[4]);
        if (!root.has(s[0])) {
            return "";
        }
        if(s.length == 1){
            return root.optString(s[0]);
        } else if(s.length == 2){
            // For a path whose segments are list and 2, the digit-only 2 reads element 2 of array
            // list, while a segment such as name reads that key of object list.
            if(TextUtils.isDigitsOnly(s[1])){
                return root.optJSONArray(s[0]).optString(Integer.parseInt(s[1]));
            } else {
                return root.optJSONObject(s[0]).optString(s[1]);
            }
        } else if(s.length == 3){
            if(TextUtils.isDigitsOnly(s[1])){
                return root.optJSONArray(s[0]).optJSONObject(Integer.parseInt(s[1])).optString(s[2]);
            } else {
                return root.optJSONObject(s[0]).optJSONObject(s[1]).optString(s[2]);
            }
        } else {
            // Paths of four or more segments return the empty string.
            return "";
        }
    }

    // Decodes the key table from two sources; each chunk is followed by the length of the next one.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String source = "";
        int limit = 64;
        int length = 20;
        int position = -1;
        boolean secondSource = false;

        while (true) {
            int start = position + 1;
            char[] chars = source.substring(start, start + length).toCharArray();
            int k = 0;
            do {
                chars[k] ^= k % 7 == 0 ? 127 : k % 7 == 1 ? 70 : k % 7 == 2 ? 89 : k % 7 == 3 ? 51 : k % 7 == 4 ? 16 : k % 7 == 5 ? 66 : 6;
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
            limit = 25;
            length = 21;
            position = -1;
        }
        keys = decoded;
        // Stays empty, so ConfigRequest adds no header until a two-element array is assigned.
        items = new String[0];
        platform = keys[6];
    }
}
