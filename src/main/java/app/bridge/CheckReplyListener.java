package app.bridge;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The reply of MessagingHelper's backend check: on success the check's expiry time is stored (encrypted) and the
 * request may go on; a status below 1 is a failure with its message.
 */
public final class CheckReplyListener implements Response.Listener<JSONObject> {
    /** Reply field names: status, message, expiry time (texts absent here). */
    public static final String[] keys = new String[3];
    public final ActionHandler handler;

    public CheckReplyListener(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            int status = response.getInt(keys[0]);
            if (status < 1) {
                handler.onComplete(status, response.getString(keys[1]));
                return;
            }
            MessagingHelper.prefs.edit().putString(MessagingHelper.strings[29], CryptoUtil.encrypt(response.getString(keys[2]))).apply();
            AppInfo.checked = true;
            handler.onComplete(1, "");
        } catch (Exception e) {
            handler.onComplete(-9, MessagingHelper.sanitize(e.getMessage()));
        }
    }
}
