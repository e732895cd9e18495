/*
 * Turns a version number and a list of usage intervals into the JSON body {"Version": ...,
 * "Usages": [...]}, with one object per interval in list order.
 */
package app.playtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Body of the usage upload (UsageTracker.sendUsageRequest).
 */
public final class UsageHistoryBody {
    public final int version;
    public final List<UsageInterval> usages;

    public UsageHistoryBody(int version, List<UsageInterval> usages) {
        this.version = version;
        this.usages = usages;
    }

    public final JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (UsageInterval usage : usages) {
            // Start and Stop go in as the strings UsageInterval holds, not as numbers.
            array.put(new JSONObject().put("AppID", usage.packageName).put("Start", usage.start)
                    .put("Stop", usage.stop).put("OptOut", usage.optOut));
        }
        return new JSONObject().put("Version", version).put("Usages", array);
    }
}
