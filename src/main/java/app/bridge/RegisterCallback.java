package app.bridge;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralalin.vstar.account.Register;

import org.json.JSONObject;

import app.ui.ResponseCallback;
import text.StringDecoder;

public final class RegisterCallback implements com.android.volley.Response.Listener {

    public static final String[] STRINGS;
    public final Register register;
    public final ResponseCallback callback;

    static {
        // Decodes the XOR-encoded string table.
        String[] decoded = new String[9];
        String source = "";
        int limit = 47;
        char count = '\u0004';
        int offset = -1;
        int index = 0;
        outer: while (true) {
            int start = offset + 1;
            String chunk = source.substring(start, start + count);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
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
                            chars[pos] = (char) ((slot != 0
                                    ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 62 : 77 : 103 : 114 : 98 : 4
                                    : 125) ^ ch);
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
                        int nextIndex;
                        int end;
                        if (stage != 0) {
                            nextIndex = index + 1;
                            decoded[index] = value;
                            offset = start + count;
                            if (offset < limit) {
                                count = source.charAt(offset);
                                index = nextIndex;
                                continue outer;
                            }
                            source = "";
                            limit = 8;
                            count = '\u0004';
                            end = -1;
                        } else {
                            nextIndex = index + 1;
                            decoded[index] = value;
                            end = start + count;
                            if (end >= limit) {
                                STRINGS = decoded;
                                break outer;
                            }
                            count = source.charAt(end);
                        }
                        index = nextIndex;
                        start = end + 1;
                        chunk = source.substring(start, start + count);
                        stage = 0;
                        break;
                    }
                    xorPending = 1;
                }
            }
        }
    }

    public RegisterCallback(Register register, ResponseCallback callback) {
        this.register = register;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object jsonObject) {
        JSONObject response = (JSONObject) jsonObject;
        ResponseCallback defaultCallback = this.callback;
        Register register = this.register;

        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(register.getApplicationContext());
            String oldSecret = sharedPreferences.getString(STRINGS[0], null);
            String signedResponse = response.getString(STRINGS[7]);
            JSONObject json = new JSONObject(CryptoUtil.decodeBytes(oldSecret, signedResponse,
                    false));

            if (!json.has(STRINGS[4]) || json.getInt(STRINGS[3]) >= 1) {
                CacheStore.saveCached(register, STRINGS[2],
                        json.getString(STRINGS[5]));
                CacheStore.saveCached(register, STRINGS[8],
                        json.getString(""));
                defaultCallback.onResult(STRINGS[6]);

            } else
                defaultCallback.onFailure(json.getInt(STRINGS[3]),
                        json.getString(STRINGS[1]));
        } catch (Exception e) {
            defaultCallback.onFailure(0, "" + e.getMessage());
        }
    }
}
