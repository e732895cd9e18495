/*
 * Uploads a bitmap as the user's avatar after the backend check. onComplete queues an
 * AvatarUploadRequest on the shared Volley queue with the auth token, and this object also
 * receives the raw reply in onResponse. onResponse parses the reply as JSON, reports status 1 as a
 * result and any other status as a failure. A check that did not pass goes straight to the
 * callback's onFailure.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;

import org.json.JSONObject;

import dispatch.ResponseHolder;

/** Uploads the picked avatar (AvatarUploadRequest) once MessagingHelper's check passed and reads the reply. */
public final class AvatarUpload implements ActionHandler, NetworkResponseListener {
    /** Reply field names: status, message (texts absent here). */
    public static final String[] keys = new String[2];
    public final Context context;
    public final GameResultHandler callback;
    public final String fileName;
    public final Bitmap bitmap;

    public AvatarUpload(Context context, GameResultHandler callback, String fileName, Bitmap bitmap) {
        this.context = context;
        this.callback = callback;
        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    @Override
    public void onComplete(int code, String message) {
        if (code == 1) {
            // this is passed twice; in its NetworkResponseListener role it gets the raw reply back
            // in onResponse below.
            AvatarUploadRequest request = new AvatarUploadRequest(this, MessagingHelper.endpoint + AppInfo.paths[2], AppInfo.getAuthToken(context), this, new ResponseHolder(callback, 2));
            GameResultHandler.getQueue(context).add(request);
        } else {
            callback.onFailure(code, message);
        }
    }

    @Override
    public void onResponse(NetworkResponse response) {
        try {
            // new String(bytes) decodes with the platform default charset, which is UTF-8 on
            // Android.
            JSONObject reply = new JSONObject(new String(response.data));
            // Only status 1 counts as success; 0, negatives and any other value are failures
            // carrying the server's status and message.
            if (reply.getInt(keys[0]) == 1) {
                callback.onResult(reply.getString(keys[1]));
            } else {
                callback.onFailure(reply.getInt(keys[0]), reply.getString(keys[1]));
            }
        } catch (Exception e) {
            // Bad JSON or a missing field lands here as code 0; concatenating with an empty string
            // turns a null message into the text "null".
            callback.onFailure(0, "" + e.getMessage());
        }
    }
}
