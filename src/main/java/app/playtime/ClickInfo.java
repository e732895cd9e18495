/*
 * Carries one click's UUID and market link. They are set directly, read from a JSON object's
 * ClickUUID and MarketLink fields, or filled with the errorReading placeholder.
 */
package app.playtime;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClickInfo {
    public final String clickUuid;
    public final String marketLink;

    public ClickInfo(String clickUuid, String marketLink) {
        this.clickUuid = clickUuid;
        this.marketLink = marketLink;
    }

    public ClickInfo() {
        this.clickUuid = "errorReading";
        this.marketLink = "errorReading";
    }

    /**
     * getString throws JSONException when either key is absent.
     */
    public ClickInfo(JSONObject jSONObject) throws JSONException {
        this.clickUuid = jSONObject.getString("ClickUUID");
        this.marketLink = jSONObject.getString("MarketLink");
    }
}
