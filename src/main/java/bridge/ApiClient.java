package bridge;

import android.content.Context;

import app.bridge.GameResultHandler;

/** The name RedeemFragment uses for app.bridge.ApiClient. */
public class ApiClient extends app.bridge.ApiClient {
    public ApiClient(String id, String extra, Context context, GameResultHandler reporter) {
        super(id, extra, context, reporter);
    }
}
