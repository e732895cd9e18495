/*
 * Abstract base that holds a request name and its entries.
 */
package app.playtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseRequest {

    public final String name;
    public final List entries;

    static {
        new ArrayList<>();
    }

    public BaseRequest(String name,
                       List entries) {
        System.currentTimeMillis();
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.name = name;
        // The list is wrapped as a read-only view: callers cannot modify it, but later changes to
        // the passed list still show through.
        this.entries = Collections.unmodifiableList(entries);
    }
}
