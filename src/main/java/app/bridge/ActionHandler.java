package app.bridge;

/**
 * What MessagingHelper.register calls once the backend check is done: code 1 when the request may go on, a negative
 * code with a message otherwise.
 */
public interface ActionHandler {
    void onComplete(int code, String message);
}
