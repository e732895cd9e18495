package app.inject;

import handlers.RetryCallback;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Keeps event handlers by event type, together with the executor they belong to.
 */
public final class EventRegistry implements c6.b_2, c6.a_2 {

    public final HashMap subscribers;
    public ArrayDeque pending;
    public final u5.l_2 defaultExecutor;

    public EventRegistry() {
        u5.l_2 executor = u5.l_2.INSTANCE;
        this.subscribers = new HashMap<>();
        this.pending = new ArrayDeque<>();
        this.defaultExecutor = executor;
    }

    /**
     * Registers the handler under i5.b_2 with the default executor, creating that type's map on
     * first use. Registering the same handler again replaces its executor.
     */
    public final void subscribe(RetryCallback handler) {
        u5.l_2 executor = this.defaultExecutor;
        synchronized (this) {
            // Throws NullPointerException here if the executor is null.
            executor.getClass();
            if (!subscribers.containsKey(i5.b_2.class)) {
                subscribers.put(i5.b_2.class, new ConcurrentHashMap<>());
            }
            ((ConcurrentHashMap) subscribers.get(i5.b_2.class)).put(handler, executor);
        }
    }

}
