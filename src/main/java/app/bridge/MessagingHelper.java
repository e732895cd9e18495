/*
 * Keeps shared static state for a registration check: a decoded table of strings, an endpoint URL
 * and its host, and a cached SharedPreferences handle. register first resolves the endpoint,
 * either encrypting a set one into preferences or decrypting a stored one. It then uses a stored
 * encrypted expiry time to decide whether to send a check request. Outcomes go to an
 * ActionHandler, with code 1 for success and -9 for failure. registerWithSender and
 * reportVirtualNetwork start this flow with a ConfigLoadListener, and lookupValue reads entries
 * out of a SessionStore value.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import text.StringDecoder;
import libraries.LibraryRegistry;

import java.net.URI;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class MessagingHelper {
    public static int counter;
    /**
     * The table of 34 decoded entries. The static initializer fills it before any method can run,
     * and TopicOperationQueue reads it by index too.
     */
    public static final String[] strings;
    /**
     * Stays null until register restores it from preferences or a caller sets it. register derives
     * host from it.
     */
    public static String endpoint;
    public static String host;
    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            // The handle is cached after the first call. The application context is used so no
            // activity is held, and mode 0 keeps the file private.
            return prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + strings[20], 0);
        }
        return sharedPreferences;
    }

    public static String sanitize(String baseString) {
        StringBuilder builder = new StringBuilder();
        String str = AppInfo.keys[11];
        // StringDecoder.build adds the AppInfo.keys[11] prefix first. The three replacements then
        // run in order, each working on the output of the one before.
        return StringDecoder.build(builder, str, baseString).replace(AppInfo.keys[46], strings[15]).replace(strings[18], strings[16]).replace(strings[5], strings[16]);
    }

    public static void registerWithSender(Context context, String str) {
        // A null or empty string starts no registration, and the caller gets no callback.
        if (str != null && !str.isEmpty()) {
            register(context, new ConfigLoadListener(str, context));
        }
    }

    /** A request that meets a VPN while CacheStore.enabled is set reports its token like registerWithSender. */
    public static void reportVirtualNetwork(Context context, String token) {
        registerWithSender(context, token);
    }

    public static void register(Context context, ActionHandler handler) {
        // Resolve the endpoint and its host once, restoring or persisting it in the encrypted preferences.
        if (host == null || endpoint == null) {
            AppInfo.checked = false;
            try {
                if (endpoint != null) {
                    String encrypt = CryptoUtil.encrypt(endpoint);
                    // An encrypted result equal to strings[33] counts as a failure, and nothing is
                    // written to preferences.
                    if (encrypt.equals(strings[33])) {
                        handler.onComplete(-9, sanitize(strings[28]));
                        return;
                    }
                    getPrefs(context).edit().putString(strings[4], encrypt).apply();
                } else {
                    String decrypt = CryptoUtil.decrypt(getPrefs(context).getString(strings[0], strings[19]));
                    if (decrypt.equals(strings[33])) {
                        handler.onComplete(-9, sanitize(strings[9]));
                        return;
                    }
                    endpoint = decrypt;
                }
                // If parsing fails, the catch reports -9 and host stays null, so the next call
                // tries to resolve it again.
                host = new URI(endpoint).getHost();
            } catch (Exception e) {
                handler.onComplete(-9, sanitize(e.getMessage()));
                return;
            }
        }
        // After one check passes, later calls succeed at once without touching the network.
        if (AppInfo.checked) {
            handler.onComplete(1, "");
            return;
        }
        try {
            String str2 = context.getApplicationContext().getPackageName();
            // A package name that starts with strings[12] fails straight away.
            if (str2.startsWith(strings[12])) {
                handler.onComplete(-9, sanitize(strings[28]));
                return;
            }
            String skProof = getPrefs(context).getString(strings[29], null);
            long expiry;
            if (skProof == null) {
                // A missing stored time becomes -1. That is always earlier than now, so a request
                // is sent.
                expiry = -1L;
            } else {
                expiry = Long.parseLong(CryptoUtil.decrypt(skProof));
            }
            long now = System.currentTimeMillis();
            long remaining = expiry - now;
            int limit = Integer.parseInt(strings[32]);
            // Check again when the stored time is too far ahead or already past.
            if (remaining > limit || expiry < now) {
                String str4 = strings[11];
                HashMap hashMap = new HashMap();
                hashMap.put(strings[10], strings[17] + str2);
                hashMap.put(strings[21], host);
                // The request is only sent when strings[6] equals AppInfo.keys[46]; strings[6] is
                // also the URL the request goes to.
                if (!strings[6].equals(AppInfo.keys[46])) {
                    handler.onComplete(-9, AppInfo.keys[11] + AppInfo.keys[50]);
                    return;
                }
                // The reply goes to CheckReplyListener and errors go to LibraryRegistry with code
                // 12. Both wrap the same handler, and the request uses the shared queue from
                // GameResultHandler.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(strings[6], new JSONObject(hashMap), new CheckReplyListener(handler), new LibraryRegistry(handler, 12));
                RequestQueue requestQueue = GameResultHandler.getQueue(context.getApplicationContext());
                requestQueue.add(jsonRequest);
            } else {
                AppInfo.checked = true;
                handler.onComplete(1, "");
            }
        } catch (Exception e) {
            // Any exception, including a stored expiry or limit that is not a number, is reported
            // as -9 with the sanitized message.
            handler.onComplete(-9, sanitize(e.getMessage()));
        }
    }

    /**
     * Splits the SessionStore value under strings[31] by the regex strings[24] and takes the first
     * entry that begins with str. It returns null when the value is missing or empty, when no
     * entry matches, or when any exception is thrown.
     */
    public static String lookupValue(String str) {
        try {
            String str2 = SessionStore.get(strings[31]);
            if (str2 != null) {
                if (!str2.isEmpty()) {
                    String[] split = str2.split(strings[24]);
                    for (String str3 : split) {
                        if (str3.startsWith(str + "")) {
                            return str3.split("", 2)[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Decode the obfuscated string table: two blocks of length-prefixed entries, each XOR-ed with a repeating 7-value key.
    static {
        // The first block is read as segments with a length in front of each. After a segment, the
        // next character gives the next segment's length. For example, the first segment covers
        // indexes 0 and 1, index 2 holds the next length, and that segment starts at 3.
        String[] strArr = new String[34];
        int count = 0;
        String data = "";
        int dataLength = 278;
        int segmentLength = 2;
        int start = 0;
        boolean lastBlock = false;
        while (true) {
            char[] charArray = data.substring(start, start + segmentLength).toCharArray();
            int j = 0;
            do {
                char c = charArray[j];
                // The modulo-7 key position starts again at 0 for each segment.
                switch (j % 7) {
                    case 0:
                        charArray[j] = (char) (c ^ 123);
                        break;
                    case 1:
                        charArray[j] = (char) (c ^ 36);
                        break;
                    case 2:
                        charArray[j] = (char) (c ^ 64);
                        break;
                    case 3:
                        charArray[j] = (char) (c ^ 57);
                        break;
                    case 4:
                        charArray[j] = (char) (c ^ 113);
                        break;
                    case 5:
                        charArray[j] = (char) (c ^ 38);
                        break;
                    default:
                        charArray[j] = (char) (c ^ 99);
                        break;
                }
                j++;
            } while (j < charArray.length);
            strArr[count++] = StringDecoder.decode(charArray);
            int end = start + segmentLength;
            if (end < dataLength) {
                segmentLength = data.charAt(end);
                start = end + 1;
            } else if (!lastBlock) {
                lastBlock = true;
                data = "";
                dataLength = 12;
                segmentLength = 9;
                start = 0;
            } else {
                break;
            }
        }
        strings = strArr;
        // Both values start null, so the first register call resolves them.
        endpoint = null;
        host = null;
    }
}
