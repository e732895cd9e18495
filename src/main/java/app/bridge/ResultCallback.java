/*
 * Receives a request's outcome: an error code with a message, or the JSON reply.
 */
package app.bridge;

import org.json.JSONObject;

public interface ResultCallback {
    void onError(int code, String message);

    void onSuccess(JSONObject response);
}
