/*
 * Two constructors set mode 0 or 1, depending only on argument order. run builds the same guarded
 * JavaScript call in both modes and hands it to the activity.
 */
package app.playtime;

import io.privonor.sdk.internal.PrivonorActivity;

/** Tells the activity's page that the tracking link has been loaded. */
public final class TrackingLinkRunnable implements Runnable
{
    public final int mode;
    public final PrivonorActivity activity;
    public final String trackingLink;

    public TrackingLinkRunnable(final PrivonorActivity activity, final String trackingLink) {
        this.mode = 0;
        this.activity = activity;
        this.trackingLink = trackingLink;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                // The && guard makes the call a no-op when the page has not defined
                // onTrackingLinkLoaded.
                this.activity.runJavascript("document.onTrackingLinkLoaded && document.onTrackingLinkLoaded('" + escapeForJs(this.trackingLink) + "');");
                return;
            }
            case 0: {
                this.activity.runJavascript("document.onTrackingLinkLoaded && document.onTrackingLinkLoaded('" + escapeForJs(this.trackingLink) + "');");
                return;
            }
        }
    }

    public TrackingLinkRunnable(final String trackingLink, final PrivonorActivity activity) {
        this.mode = 1;
        this.trackingLink = trackingLink;
        this.activity = activity;
    }

    /** Escapes a value for use inside a single-quoted JavaScript string literal. */
    private static String escapeForJs(final String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the ones added for quotes and line breaks are not
        // doubled again; e.g. it's becomes it\'s. A null link returns null, which the
        // concatenation above turns into the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
