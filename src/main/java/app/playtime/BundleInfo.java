/*
 * Reads a bundle's download URL, version and checksum from JSON; getString and getInt throw
 * JSONException when a key is missing.
 */
package app.playtime;

import org.json.JSONException;
import org.json.JSONObject;

public final class BundleInfo {
    public final String bundleCheckSum;
    public final String bundleUrl;
    public final int bundleVersion;

    public BundleInfo(JSONObject jSONObject) throws JSONException {
        this.bundleUrl = jSONObject.getString("BundleURL");
        this.bundleVersion = jSONObject.getInt("BundleVersion");
        this.bundleCheckSum = jSONObject.getString("BundleCheckSum");
    }
}
