package app.bridge;

import org.json.JSONObject;

import text.StringDecoder;

public final class JsonResponseHandler implements com.android.volley.Response.Listener {

    public static final String[] STRINGS;
    public final ResultCallback handler;

    static {
        // Decodes the XOR-encoded string table.
        String[] decoded = new String[3];
        char count = '\u0007';
        int offset = -1;
        int index = 0;
        outer: while (true) {
            int start = offset + 1;
            char[] chars = "".substring(start, start + count)
                    .toCharArray();
            int length = chars.length;
            int pos = 0;
            int xorPending;
            if (length <= 1) {
                xorPending = 1;
            } else {
                xorPending = 0;
            }
            while (true) {
                if (xorPending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int slot = keyIndex % 7;
                        chars[pos] = (char) (ch ^ (slot != 0
                                ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 100 : 59 : 119 : 82 : 95 : 108 : 88));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    xorPending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = StringDecoder.fromChars(chars);
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    offset = start + count;
                    if (offset < 21) {
                        count = "".charAt(offset);
                        index = nextIndex;
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                xorPending = 1;
            }
        }
    }

    public JsonResponseHandler(ResultCallback handler) {
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object jsonString) {
        String response = (String) jsonString;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has(STRINGS[1]) || json.getInt(STRINGS[2]) >= 1) {
                handler.onSuccess(json);
            } else {
                handler.onError(json.getInt(STRINGS[2]),
                        json.getString(STRINGS[0]));
            }
        } catch (Exception e) {
            handler.onError(0, e.getMessage() + "");
        }
    }

}
