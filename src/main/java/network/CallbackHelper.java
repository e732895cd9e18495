package network;

/** Takes a result as a code (1 yes, 0 no) and a message (BooleanResultCallback). */
public interface CallbackHelper {
    void onResult(int status, String message);
}
