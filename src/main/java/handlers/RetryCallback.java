package handlers;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Merged handlers switched by kind; the only kind created is 26 (app.inject.DelegateProvider),
 * the deferred handler that does nothing. EventRegistry keeps them as event handlers.
 */
public final class RetryCallback implements Deferred.DeferredHandler, EventHandler {
    public final int kind;

    public RetryCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void handle(Provider provider) {
    }

    @Override
    public final void handle(Event event) {
    }
}
