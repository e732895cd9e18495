package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import org.json.JSONObject;

import text.StringDecoder;

public abstract class CacheStore {
    public static final String[] strings;
    public static boolean enabled;

    public static boolean blocked;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 27;
        int count = 0;
        char length = '\u0004';
        int position = -1;
        outer:
        while (true) {
            int start = position + 1;
            String chunk = encoded.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int size = chars.length;
                int index = 0;
                int transform;
                if (size <= 1) {
                    transform = 1;
                } else {
                    transform = 0;
                }
                while (true) {
                    if (transform != 0) {
                        int step = index;
                        while (true) {
                            char ch = chars[index];
                            int slot = step % 7;
                            chars[index] = (char) (ch ^ (slot != 0
                                    ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 13 : 12 : 71 : 17 : 61 : 119
                                    : 109));
                            step++;
                            if (size != 0) {
                                break;
                            }
                            index = size;
                        }
                        index = step;
                        transform = 0;
                        continue;
                    }
                    if (size <= index) {
                        String value = StringDecoder.decode(chars);
                        int nextCount;
                        int end;
                        if (pass != 0) {
                            nextCount = count + 1;
                            decoded[count] = value;
                            position = start + length;
                            if (position < limit) {
                                length = encoded.charAt(position);
                                count = nextCount;
                                continue outer;
                            }
                            encoded = "";
                            limit = 19;
                            length = '\u000e';
                            end = -1;
                        } else {
                            nextCount = count + 1;
                            decoded[count] = value;
                            end = start + length;
                            if (end >= limit) {
                                strings = decoded;
                                enabled = false;
                                blocked = false;
                                break outer;
                            }
                            length = encoded.charAt(end);
                        }
                        count = nextCount;
                        start = end + 1;
                        chunk = encoded.substring(start, start + length);
                        pass = 0;
                        break;
                    }
                    transform = 1;
                }
            }
        }
    }

    public static void enqueueRequest(Context context, String url, String token, ResultCallback callback) {
        int counter = MessagingHelper.counter;

        check: {
            if (enabled && RootDetector.hasVirtualNetwork()) {
                MessagingHelper.reportVirtualNetwork(context, token);
                break check;
            }

            if (!blocked || !RootDetector.hasVirtualNetwork()) {
                break check;
            }

            callback.onError(0, strings[3]);
            return;
        }

        OffersRequest request = new OffersRequest(url, new JsonResponseHandler(callback), new ErrorListenerAdapter(callback, 0), token);
        GameResultHandler.getQueue(context.getApplicationContext()).add(request);
    }

    public static void enqueueJsonRequest(Context context, String url, HashMap params, String token, boolean usageFlag, ResultCallback callback) {
        int counter = MessagingHelper.counter;

        check: {
            if (enabled && RootDetector.hasVirtualNetwork()) {
                MessagingHelper.reportVirtualNetwork(context, token);
                break check;
            }

            if (blocked && RootDetector.hasVirtualNetwork()) {
                callback.onError(0, strings[2]);
                return;
            }
        }

        JSONObject body = null;
        if (params != null) {
            body = new JSONObject(params);
        }

        SessionRequest request = new SessionRequest(url, body, new RequestListener(usageFlag, context, callback), new ErrorListenerAdapter(callback, 1), token);
        GameResultHandler.getQueue(context.getApplicationContext()).add(request);
    }

    public static void postRequest(Context context, String url, String token, ResultCallback callback) {
        enqueueJsonRequest(context, url, null, token, true, callback);
    }

    public static String loadCached(Context context, String key) {
        try {
            SharedPreferences prefMgr = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String cipher = prefMgr.getString(strings[0], null);

            if (cipher != null) {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(strings[1], 0);
                String input = CryptoUtil.encodeBytes(cipher, key, true);
                String stored = prefs.getString(input, null);

                if (stored != null) {
                    return CryptoUtil.decodeBytes(cipher, stored, true);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void removeCached(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String cipher = pref.getString(strings[0], null);

        if (cipher != null) {
            context.getApplicationContext().getSharedPreferences(strings[1], 0).edit().remove(CryptoUtil.encodeBytes(cipher, key, true)).commit();
        }
    }

    public static void saveCached(Context context, String key, String value) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String cipher = prefer.getString(strings[0], null);

        if (cipher != null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(strings[1], 0);
            String input1 = CryptoUtil.encodeBytes(cipher, key, true);
            String input2 = CryptoUtil.encodeBytes(cipher, value, true);

            prefs.edit().putString(input1, input2).commit();
        }

        SessionStore.put(key, value);
    }
}
