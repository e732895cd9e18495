/*
 * A final PlaytimeException subtype whose two constructors pass a message, and optionally a cause,
 * to the parent.
 */
package app.playtime;

import io.privonor.sdk.PlaytimeException;

public final class PlaytimeSdkException extends PlaytimeException {
    public PlaytimeSdkException(String message) {
        super(message);
    }

    public PlaytimeSdkException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
