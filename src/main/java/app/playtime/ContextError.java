/*
 * Pairs an exception with its context, held weakly so the pair does not keep that context from
 * being garbage collected.
 */
package app.playtime;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class ContextError {
    public final Exception error;
    public final WeakReference contextRef;

    public ContextError(Context context, Exception exc) {
        this.contextRef = new WeakReference(context);
        this.error = exc;
    }
}
