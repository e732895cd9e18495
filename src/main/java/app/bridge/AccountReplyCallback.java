package app.bridge;

import org.json.JSONObject;

/** The reply of an AccountRequest (delete account, name or password change), handed to its callback. */
public final class AccountReplyCallback implements ResultCallback {
    public final AccountRequest owner;

    public AccountReplyCallback(AccountRequest owner) {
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
