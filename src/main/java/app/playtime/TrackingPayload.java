/*
 * Captures a tracking event's message, formatted timestamp, default timezone ID, country, package
 * name, SDK version and session at construction. toJson then serializes these into top-level
 * fields plus nested "Context" and "Extra" objects.
 */
package app.playtime;

import android.content.Context;

import io.privonor.sdk.Playtime;

import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingPayload {
    public final String message;
    public final String timezone;
    public final String country;
    public final String appId;
    public final String timestamp;
    public final String sdkVersion;
    public final String sessionId;
    public final String channel;

    public Map extraContext;
    public Map extraData;

    public TrackingPayload(Context context, String message, String channel, String sessionId) {
        this.message = message;
        this.timestamp = DeviceUtils.formatDate(System.currentTimeMillis());
        this.timezone = TimeZone.getDefault().getID();
        String simCountry = DeviceUtils.getSimCountry(context);
        // Falls back to the network country only when the SIM country is exactly "unknown".
        this.country = "unknown".equals(simCountry) ? DeviceUtils.getNetworkCountry(context) : simCountry;
        this.channel = channel;
        this.appId = context.getPackageName();
        this.sdkVersion = String.valueOf(Playtime.getVersion());
        this.sessionId = sessionId;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Platform", "android");
        json.put("Message", this.message);
        json.put("Timestamp", this.timestamp);
        json.put("Timezone", this.timezone);
        json.put("Country", this.country);
        json.put("Channel", this.channel);
        JSONObject context = new JSONObject();
        context.put("AppId", this.appId);
        context.put("CampaignUUID", -1);
        // Optional entries are added after the fixed keys, so a matching key such as "AppId"
        // replaces the default. Keys must be Strings or the cast throws, and a null value removes
        // the key.
        Map map = this.extraContext;
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                context.put((String) entry.getKey(), entry.getValue());
            }
        }
        json.put("Context", context);
        JSONObject extra = new JSONObject();
        extra.put("SDKVersion", this.sdkVersion);
        extra.put("SessionID", this.sessionId);
        // These entries come after "SDKVersion" and "SessionID", so a same-named key here
        // overrides them.
        Map map2 = this.extraData;
        if (map2 != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
                extra.put((String) entry.getKey(), entry.getValue());
            }
        }
        json.put("Extra", extra);
        return json;
    }
}
