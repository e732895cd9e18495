package app.bridge;

/** Takes a result as a code (1 yes, 0 no) and a message (BooleanResultCallback). */
public interface ResultCodeListener {
    void onResult(int status, String message);
}
