package app.bridge;

import android.content.Context;

import java.util.HashMap;

/** Sends a gift redeem request (item id and the user's input) once MessagingHelper's check passed; RedeemReplyHandler reads the reply. */
public class RedeemRequest implements ActionHandler {
    /** Request field names: item id, input (texts absent here). */
    public static final String[] keys = new String[2];
    public final String id;
    public final String extra;
    public final Context context;
    public final GameResultHandler reporter;

    public RedeemRequest(String id, String extra, Context context, GameResultHandler reporter) {
        this.id = id;
        this.extra = extra;
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void onComplete(int code, String message) {
        if (code == 1) {
            HashMap params = new HashMap();
            params.put(keys[0], id);
            params.put(keys[1], extra);
            CacheStore.enqueueJsonRequest(context, MessagingHelper.endpoint + AppInfo.paths[1], params, AppInfo.getAuthToken(context), false, new RedeemReplyHandler(this));
        } else {
            reporter.onFailure(code, message);
        }
    }
}
