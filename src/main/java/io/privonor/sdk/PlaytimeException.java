package io.privonor.sdk;

public class PlaytimeException extends Exception {
    public PlaytimeException(String message) {
        super(message);
    }

    public PlaytimeException(Throwable cause) {
        super(cause);
    }

    public PlaytimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
