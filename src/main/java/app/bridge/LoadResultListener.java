/*
 * Passes the game data reply to a GameCallback as a map of its values via GameResultHandler.toMap,
 * and passes request errors on unchanged to onFailure.
 */
package app.bridge;

import org.json.JSONObject;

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
        // toMap uses optString, so every value, nested objects included, arrives in its string
        // form.
        callback.onGameData(GameResultHandler.toMap(response));
    }
}
