/*
 * Holds a push message's target app id, title and body read from JSON; a missing key throws
 * JSONException.
 */
package app.playtime;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessage {
    public final String appId;
    public final String message;
    public final String title;

    public PushMessage(JSONObject jSONObject) throws JSONException {
        this.appId = jSONObject.getString("AppID");
        this.title = jSONObject.getString("Title");
        this.message = jSONObject.getString("Message");
    }
}
