package app.playtime;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger counter = new AtomicInteger(0);

    public NamedThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable r) {
        // The atomic counter gives each thread a distinct suffix counting up from 0, even when
        // threads are created concurrently.
        return new Thread(r, new StringBuilder("privonor-tll-").append(this.counter.getAndIncrement()).toString());
    }
}
