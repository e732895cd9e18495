/*
 * Turns an offer's stored tracking URL into a configured network request once an earlier step
 * reports success. onComplete fills placeholders in the URL from JsonPaths and strips its query.
 * Some parameters move into JsonPaths.headers and JsonPaths.platform, one chooses the HTTP method,
 * and the rest stay in the rebuilt URL. It may also set JsonPaths.items from the offer parameters
 * before queuing a ConfigRequest whose response goes to GameDataLoader. Failures while building
 * the URL go to the listener of the adapter held by the ResponseHolder.
 */
package app.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import android.net.Uri;

import org.json.JSONObject;

import com.bralalin.vstar.offers.APIOffers;

import app.ui.ResponseCallback;
import text.StringDecoder;
import dispatch.ResponseHolder;
import libraries.LibraryRegistry;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;

public final class TrackingUrlRequest implements ActionHandler {
    public final APIOffers offers;
    public final JSONObject params;
    public final ResponseHolder callback;
    public static final String[] strings;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[15];
        String encoded = "";
        int limit = 139;
        // Strings are stored with length prefixes. The first chunk is 10 characters at positions 0
        // to 9, the character at position 10 gives the next chunk's length, and that chunk starts
        // at 11. When a chunk ends at or past limit 139, reading switches to a second source with
        // limit 24 and a first length of 9. Reading stops once a chunk reaches that limit, and the
        // results fill the 15-slot array in order.
        char length = '\n';
        int position = -1;
        int count = 0;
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
                            chars[index] = (char) ((slot != 0
                                    ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 24 : 28 : 86 : 64 : 39 : 67 : 69)
                                    ^ ch);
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
                            length = '\t';
                            limit = 24;
                            end = -1;
                        } else {
                            nextCount = count + 1;
                            decoded[count] = value;
                            end = start + length;
                            if (end >= limit) {
                                strings = decoded;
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

    @Override
    public final void onComplete(int status, final String message) {
        OfferAdapterCallback adapterCallback = (OfferAdapterCallback) this.callback.adapter;
        JSONObject params = this.params;
        String[] keys = strings;
        int counter = MessagingHelper.counter;
        int method = 0;

        // Any status other than 1 skips all URL work and passes the message straight to onFailure.
        if (status == 1) {
            // Headers are replaced with a fresh map before the URL is read, so earlier headers are
            // dropped even when building this URL fails.
            JsonPaths.headers = new HashMap<>();
            String url = null;

            try {
                // Locale.ROOT keeps the uppercase form independent of the device language; for
                // example, i does not become a dotted capital under Turkish. A missing URL entry
                // or a null JsonPaths value throws here, and the error is reported. url then stays
                // null, which skips everything below.
                url = params.getString(keys[2])
                        .replace(keys[4], JsonPaths.mode)
                        .replace(keys[3], JsonPaths.mode.toUpperCase(Locale.ROOT))
                        .replace(keys[0], JsonPaths.language)
                        .replace(keys[7], JsonPaths.region)
                        .replace(keys[13], JsonPaths.token);
            } catch (Exception e) {
                ResponseCallback listener = (ResponseCallback) adapterCallback.listener;

                listener.onFailure(0, "" + e.getMessage());
            }
            if (url != null) {
                // Moves the query parameters into the shared tracking state and rebuilds the URL.
                try {
                    String key;
                    Uri uri = Uri.parse(url);
                    // clearQuery keeps the scheme, host and path, so only the parameters that the
                    // loop re-appends end up in the rebuilt URL.
                    Uri.Builder urlBuilder = uri.buildUpon().clearQuery();

                    String code;

                    // getQueryParameterNames yields each name once and getQueryParameter returns
                    // the first value, so for a=1&a=2 only 1 is kept.
                    Iterator<String> names = uri.getQueryParameterNames().iterator();
                    method = 0;
                    iteration:
                    while (true) {

                        do {
                            if (!names.hasNext()) {
                                url = urlBuilder.build().toString();
                                // JsonPaths.items is changed only when params has keys[12].
                                // Reading keys[14] throws if that entry is absent, and the catch
                                // below reports it.
                                if (params.has(keys[12])) {
                                    code = params.getString(keys[14]);
                                    if (!code.equals(keys[5])) {

                                        if (code.contains("")) {
                                            JsonPaths.items = new String[2];
                                            // Only the first two parts of the split are kept. A
                                            // code that splits into fewer than two parts throws at
                                            // index 1 and is reported through onFailure.
                                            JsonPaths.items[0] = code.split("")[0];
                                            JsonPaths.items[1] = code.split("")[1];
                                        }
                                    } else {
                                        JsonPaths.items = new String[]{keys[6]};
                                    }
                                }
                                break iteration;
                            }

                            key = names.next();
                        } while (key == null);

                        if (key.endsWith(keys[9])) {
                            String value = uri.getQueryParameter(key);
                            if (value != null) {
                                // The header name is the parameter name with every occurrence of
                                // keys[11] removed. Parameters matched here are left out of the
                                // rebuilt URL.
                                JsonPaths.headers.put(key.replace(keys[11], ""), value);
                            }
                        } else if (key.equals(keys[1])) {
                            // This parameter is not re-appended. Its presence alone sets method 1,
                            // which Volley uses for POST, instead of 0 for GET.
                            method = 1;
                        } else if (key.equals(keys[10])) {
                            JsonPaths.platform = uri.getQueryParameter(key);
                        } else {
                            urlBuilder.appendQueryParameter(key, uri.getQueryParameter(key));
                        }
                    }

                } catch (Exception e) {
                    ResponseCallback listener = (ResponseCallback) adapterCallback.listener;

                    listener.onFailure(0, "" + e.getMessage());
                    return;
                }

                boolean containsMarker = url.contains(keys[8]);

                Request request = new ConfigRequest(method, url, new GameDataLoader(this, containsMarker), new LibraryRegistry(this, 16));
                // The timeout is 10 seconds, with one retry and a backoff multiplier of 1, so the
                // retry also waits 10 seconds.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
                GameResultHandler.getQueue(this.offers.getApplicationContext()).add(request);
            }

        } else {
            ResponseCallback listener = (ResponseCallback) adapterCallback.listener;

            listener.onFailure(0, message);
        }
    }

    public TrackingUrlRequest(JSONObject params, ResponseHolder callback, APIOffers offers) {
        this.params = params;
        this.callback = callback;
        this.offers = offers;
    }
}
