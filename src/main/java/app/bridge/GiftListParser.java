/*
 * Turns the gift-list reply into a list of string maps for the host's GameResultHandler. It first
 * reports the reply's status text through onResult, then builds one map per gift entry with four
 * copied fields plus one joined string per nested URL entry. Finally it appends one more map with
 * a joined string per purchase URL entry and passes the whole list to onGiftList. Field names and
 * separators come from the strings table, decoded once when the class loads.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import text.StringDecoder;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GiftListParser implements ResultCallback {

    public static final String[] strings;

    // Decodes the packed string table
    static {
        // Both packs together must yield exactly 23 chunks to fill this table.
        String[] decoded = new String[23];
        String[] packs = {"", ""};
        // limits[pack] is the pack's end offset: a pack stops once the next chunk would start at
        // or past it.
        int[] limits = {136, 5};
        // Each pack opens with a chunk of this length; later chunk lengths are read from the
        // packed text itself.
        int[] firstLengths = {5, 2};
        int count = 0;
        for (int pack = 0; pack < packs.length; pack++) {
            String packed = packs[pack];
            int start = 0;
            int length = firstLengths[pack];
            while (true) {
                char[] chars = packed.substring(start, start + length).toCharArray();
                int position = 0;
                do {
                    // Each char is XORed with mask(position % 7), so the key restarts at every
                    // chunk's first char.
                    chars[position] = (char) (chars[position] ^ mask(position % 7));
                    position++;
                } while (position < chars.length);
                decoded[count++] = StringDecoder.fromChars(chars);
                int next = start + length;
                if (next >= limits[pack]) {
                    break;
                }
                // The char right after a chunk is the next chunk's length, not data. Example: with
                // first length 5, chunk one is chars 0 to 4, char 5 holds the next length, and
                // chunk two starts at 6.
                length = packed.charAt(next);
                start = next + 1;
            }
        }
        strings = decoded;
    }

    /**
     * The position passed in is already reduced modulo 7, so the value for 6 comes from the
     * default branch.
     */
    private static int mask(int position) {
        switch (position) {
            case 0:
                return 20;
            case 1:
                return 84;
            case 2:
                return 96;
            case 3:
                return 19;
            case 4:
                return 101;
            case 5:
                return 37;
            default:
                return 92;
        }
    }

    public final RequestTask host;

    public GiftListParser(RequestTask host) {
        this.host = host;
    }

    @Override
    public void onSuccess(JSONObject result) {
        GameResultHandler handler = host.gameHandler;

        int counter = MessagingHelper.counter;

        try {
            // The status text goes out before the lists are parsed, so a later parse error still
            // reaches onFailure after onResult has run.
            String status = result.getString(strings[1]);
            handler.onResult(status);

            JSONArray extra_keys_json_arr = result.getJSONArray(strings[18]);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();

            for(int i=0; i<extra_keys_json_arr.length(); i++) {
                JSONObject extra_key = extra_keys_json_arr.getJSONObject(i);
                HashMap<String, String> extradata = new HashMap<>();

                // Output keys and input field names are separate table entries, so each gift field
                // is renamed as it is copied; getString throws if an entry lacks one.
                extradata.put(strings[13], extra_key.getString(strings[7]));
                extradata.put(strings[0], extra_key.getString(strings[4]));
                extradata.put(strings[6], extra_key.getString(strings[9]));
                extradata.put(strings[20], extra_key.getString(strings[5]));

                // Each nested URL entry becomes one value keyed by its index as text ("0", "1",
                // ...), joined from four fields with separators from the table.
                JSONArray urls = extra_key.getJSONArray(strings[14]);
                for(int y=0; y<urls.length(); y++)
                {
                    JSONObject obj = urls.getJSONObject(y);
                    String tmp = obj.getString(strings[8]);
                    tmp += strings[21] + obj.getString(strings[16]);
                    tmp += strings[22] + obj.getString(strings[3]);
                    tmp += strings[22] + obj.getString(strings[10]);
                    extradata.put(String.valueOf(y), tmp);
                }

                list.add(extradata);
            }

            // Purchase URL entries fill one extra map appended after all gift maps, so the list's
            // last element is never a gift: a reply with n gifts gives n + 1 maps.
            JSONArray purchase_url_arr = result.getJSONArray(strings[15]);
            HashMap<String, String> map_tmp = new HashMap<>();

            for(int i=0; i<purchase_url_arr.length(); i++) {
                JSONObject purchase_url = purchase_url_arr.getJSONObject(i);
                String b = purchase_url.getString(strings[2]);
                b += strings[11] + purchase_url.getString(strings[19]);
                b += strings[12] + purchase_url.getString(strings[17]);
                // The fourth part reads strings[4], the same field name each gift's second copied
                // value is read from above.
                b += strings[12] + purchase_url.getString(strings[4]);
                map_tmp.put(String.valueOf(i), b);
            }
            list.add(map_tmp);

            handler.onGiftList(list);
        } catch (Exception e) {
            handler.onFailure(0, "" + e.getMessage());
        }
    }

    @Override
    public void onError(int code, String message) {
        host.gameHandler.onFailure(code, message);
    }
}
