package app.actions;

import org.json.JSONObject;

/** One action of an advance-plus campaign, as the backend sent it. */
public final class ActionItem {
    public final JSONObject json;

    public ActionItem(JSONObject json) {
        this.json = json;
    }
}
