/*
 * An empty Binder subclass with no members of its own.
 */
package app.playtime;

import android.os.Binder;

public final class LocalBinder extends Binder {
}
