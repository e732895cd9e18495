package app.inject;

import com.google.firebase.DataCollectionDefaultChange;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Keeps event handlers by event type, together with the executor they belong to.
 */
public final class EventRegistry {

    public final HashMap subscribers;
    public ArrayDeque pending;
    public final Executor defaultExecutor;

    public EventRegistry() {
        Executor executor = Runnable::run;
        this.subscribers = new HashMap<>();
        this.pending = new ArrayDeque<>();
        this.defaultExecutor = executor;
    }

    /**
     * Registers the handler under DataCollectionDefaultChange with the default executor, creating that type's map on
     * first use. Registering the same handler again replaces its executor.
     */
    public final void subscribe(NoOpHandler handler) {
        Executor executor = this.defaultExecutor;
        synchronized (this) {
            // Throws NullPointerException here if the executor is null.
            executor.getClass();
            if (!subscribers.containsKey(DataCollectionDefaultChange.class)) {
                subscribers.put(DataCollectionDefaultChange.class, new ConcurrentHashMap<>());
            }
            ((ConcurrentHashMap) subscribers.get(DataCollectionDefaultChange.class)).put(handler, executor);
        }
    }

}
