/*
 * Wraps a message and a cause, passing both unchanged to PlaytimeException.
 */
package app.playtime;

import io.privonor.sdk.PlaytimeException;

public final class PlaytimeServerException extends PlaytimeException
{
    public PlaytimeServerException(final String s, final Throwable t) {
        super(s, t);
    }
}
