package app.bridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** HtmlGame's game data reply: its values go to GameCallback.onGameData. */
public final class LoadResultListener implements ResultCallback {
    public final GameCallback callback;

    public LoadResultListener(GameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onSuccess(JSONObject response) {
        HashMap map = new HashMap();
        for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, response.optString(key));
        }
        callback.onGameData(map);
    }
}
