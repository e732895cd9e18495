package app.playtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The backend's reply to SDK init: where the offerwall JS bundle comes from, and the settings
 * ("Config") that the SDK and the offerwall page read later as "config_" preferences.
 */
public final class InitResponse {
    public final String hostedBundleUrl;
    public final boolean downloadBundles;
    public final List<BundleInfo> bundles = new ArrayList<>();
    public final JSONObject config;

    public InitResponse(JSONObject json) {
        hostedBundleUrl = json.optString("HostedBundleURL", "");
        config = json.optJSONObject("Config");
        downloadBundles = json.optBoolean("DownloadBundles");
        JSONArray array = json.optJSONArray("Bundles");
        try {
            for (int i = 0; array != null && i < array.length(); i++) {
                bundles.add(new BundleInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A bundle without its keys makes the reply unusable, as malformed JSON does.
            throw new HttpException(805, e);
        }
    }

    /**
     * Stores each setting under "config_" + its name, typed as the reply gives it: whole numbers
     * as Int (Long beyond its range), other numbers as Float, nested values as their JSON text.
     */
    public void saveConfig(PreferenceStore prefs) {
        if (config == null) {
            return;
        }
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = config.opt(key);
            if (value instanceof Double) {
                value = ((Double) value).floatValue();
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            prefs.putValue(value == JSONObject.NULL ? null : value, "config_" + key);
        }
    }
}
