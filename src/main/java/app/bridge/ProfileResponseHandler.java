package app.bridge;

import com.bralalin.vstar.Home;

import java.util.HashMap;

import org.json.JSONObject;

import app.ui.DefaultCallback;
import text.StringDecoder;

public final class ProfileResponseHandler implements ResultCallback {

    public static final String[] STRINGS;
    public final DefaultCallback callback;

    static {
        // Decodes the XOR-encoded string table.
        String[] decoded = new String[4];
        String source = "";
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
                                    ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 53 : 29 : 18 : 55 : 123 : 121
                                    : 33) ^ ch);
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
                            if (offset < 11) {
                                count = source.charAt(offset);
                                index = nextIndex;
                                continue outer;
                            }
                            source = "";
                            count = '\u0006';
                            end = -1;
                        } else {
                            nextIndex = index + 1;
                            decoded[index] = value;
                            end = start + count;
                            if (end >= 11) {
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

    public ProfileResponseHandler(DefaultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject userData) {
        try {
            HashMap userInfo = new HashMap();
            userInfo.put(STRINGS[0], userData.getString(STRINGS[3]));
            userInfo.put(STRINGS[2], userData.getString(STRINGS[1]));
            // Refresh interval is stored in seconds and kept in milliseconds.
            Home.timeoutMillis = Home.prefs.getInt("interval", 10) * 1000;
            String name = (String) userInfo.get("name");
            Home.avatarUrl = (String) userInfo.get("avatar");
        } catch (Exception error) {
            error.getMessage();
        }
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
    }
}
