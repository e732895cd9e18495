package app.playtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Body of the usage upload (UsageTracker.sendUsageRequest). InstalledAppInfo carries package,
 * start, stop and opt-out under its names packageName, displayName, sourceId and enabled.
 */
public final class UsageHistoryBody {
    public final int version;
    public final List<InstalledAppInfo> usages;

    public UsageHistoryBody(int version, List<InstalledAppInfo> usages) {
        this.version = version;
        this.usages = usages;
    }

    public final JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (InstalledAppInfo usage : usages) {
            array.put(new JSONObject().put("AppID", usage.packageName).put("Start", usage.displayName)
                    .put("Stop", usage.sourceId).put("OptOut", usage.enabled));
        }
        return new JSONObject().put("Version", version).put("Usages", array);
    }
}
