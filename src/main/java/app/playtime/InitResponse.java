package app.playtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's reply to SDK init: where the offerwall JS bundle comes from.
 */
public final class InitResponse {
    public final String hostedBundleUrl;
    public final boolean downloadBundles;
    public final List<BundleInfo> bundles = new ArrayList<>();

    public InitResponse(JSONObject json) {
        hostedBundleUrl = json.optString("HostedBundleURL", "");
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
}
