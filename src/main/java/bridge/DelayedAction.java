package bridge;

import com.bralalin.vstar.account.Login;

import org.json.JSONObject;

import app.bridge.GameResultHandler;
import app.bridge.LoginHandler;
import app.bridge.ResultCallback;

/** The login form's reply: handled by LoginHandler for the given callback. */
public final class DelayedAction implements ResultCallback {
    public final LoginHandler handler;

    public DelayedAction(Login login, GameResultHandler callback) {
        this.handler = new LoginHandler(login, callback);
    }

    @Override
    public void onError(int code, String message) {
        handler.onError(code, message);
    }

    @Override
    public void onSuccess(JSONObject response) {
        handler.onSuccess(response);
    }
}
