package app.bridge;

import org.json.JSONObject;

/** The reply of ShareHandler's request (delete account, name or password change), handed to its callback. */
public final class ReportCallback implements ResultCallback {
    public final ShareHandler owner;

    public ReportCallback(ShareHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message) {
        owner.callback.onFailure(code, message);
    }

    @Override
    public void onSuccess(JSONObject response) {
        owner.callback.onSuccess(response.toString());
    }
}
