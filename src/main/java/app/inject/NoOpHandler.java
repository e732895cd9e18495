package app.inject;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * A deferred and event handler that does nothing (DelegateProvider makes one, with
 * kind 26). EventRegistry keeps such handlers as event handlers.
 */
public final class NoOpHandler implements Deferred.DeferredHandler, EventHandler {
    public final int kind;

    public NoOpHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void handle(Provider provider) {
    }

    @Override
    public final void handle(Event event) {
    }
}
