/*
 * Builds the profile screen's data from a response. Five string fields are copied under new keys,
 * and the display name of the response's country is added. The map is stored in LocalStore.cache
 * under frag_profile, the home loading dialog is dismissed, and the map is handed to the fragment.
 * Network errors and reading failures both reach ProfileLoadCallback.onFailure.
 */
package app.bridge;

import storage.LocalStore;
import app.offers.ProfileLoadCallback;
import text.StringDecoder;

import com.bralalin.vstar.Home;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public final class LocaleInfoHandler implements ResultCallback {

    /**
     * Entries 9, 1, 7, 0, 5 and 4 are map keys, entries 11, 10, 8, 2 and 3 are the response fields
     * copied, and entry 6 is the country code field.
     */
    public static final String[] labels;

    public final ProfileLoadCallback resultView;

    public LocaleInfoHandler(ProfileLoadCallback resultView) {
        this.resultView = resultView;
    }

    @Override
    public final void onError(int errorCode, String message) {
        resultView.onFailure(errorCode, message);
    }

    @Override
    public final void onSuccess(JSONObject response) {
        ProfileLoadCallback my = resultView;
        try {
            // An empty language with the upper-cased country lets getDisplayCountry name the
            // country in the device's default language, e.g. "de" becomes "DE" and gives "Germany"
            // on an English device.
            Locale locale = new Locale("", response.getString(labels[6]).toUpperCase());
            HashMap map = new HashMap();
            // getString throws on a missing key, so one absent field sends the response to the
            // catch block before anything is cached.
            map.put(labels[9], response.getString(labels[11]));
            map.put(labels[1], response.getString(labels[10]));
            map.put(labels[7], response.getString(labels[8]));
            map.put(labels[0], response.getString(labels[2]));
            map.put(labels[5], response.getString(labels[3]));
            map.put(labels[4], locale.getDisplayCountry());
            // The map is cached before the dialog and fragment calls, so it stays cached even if
            // one of them throws.
            LocalStore.cache.put("frag_profile", map);
            Home.loadingDialog.dismiss();
            my.fragment.onLocaleLoaded(map);
        } catch (Exception e){
            // Reading failures report code 0 with the exception message.
            my.onFailure(0, "" + e.getMessage());
        }
    }

    // Decodes the label table from two sources; each chunk is followed by the length of the next one.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String source = "";
        int limit = 47;
        int length = 4;
        int position = -1;
        boolean secondSource = false;

        while (true) {
            int start = position + 1;
            char[] chars = source.substring(start, start + length).toCharArray();
            int k = 0;
            do {
                chars[k] ^= k % 7 == 0 ? 8 : k % 7 == 1 ? 55 : k % 7 == 2 ? 64 : k % 7 == 3 ? 124 : k % 7 == 4 ? 123 : k % 7 == 5 ? 47 : 107;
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
            limit = 11;
            length = 6;
            position = -1;
        }
        labels = decoded;
    }
}
