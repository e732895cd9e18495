/*
 * Continues a MessagingHelper.register call. Code 1 requests the endpoint plus AppInfo.paths[0]
 * with the stored auth token, and a GiftListParser holding this task gets the reply. Any other
 * code and message pass to gameHandler.onFailure unchanged.
 */
package app.bridge;

import android.content.Context;

/** Loads the gift catalogue (balance and gift list, GiftListParser) once MessagingHelper's check passed. */
public class RequestTask implements ActionHandler {
    public final Context context;
    public final GameResultHandler gameHandler;

    public RequestTask(Context context, GameResultHandler gameHandler) {
        this.context = context;
        this.gameHandler = gameHandler;
    }

    @Override
    public void onComplete(int code, String message) {
        if (code == 1) {
            CacheStore.enqueueRequest(context, MessagingHelper.endpoint + AppInfo.paths[0], AppInfo.getAuthToken(context), new GiftListParser(this));
        } else {
            gameHandler.onFailure(code, message);
        }
    }
}
