package app.playtime;

import app.locale.LocaleUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * mode 0 wraps tasks in LoaderFutureTask. Other values use the default behaviour.
 */
public final class TaskPoolExecutor extends ThreadPoolExecutor implements AutoCloseable {
    public final int mode;

    public TaskPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, int mode) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.mode = mode;
    }

    /**
     * Core and maximum are set equal, giving a fixed-size pool.
     */
    public void setPoolSize(int poolSize) {
        setCorePoolSize(poolSize);
        setMaximumPoolSize(poolSize);
    }

    @Override
    public final void close() {
        switch (mode) {
            case 0:
            SchedulerApiHelper.shutdownAndAwait(this);
            break;
            default:
            LocaleUtils.closeExecutor(this);
            break;
        }
    }

    @Override
    public RunnableFuture newTaskFor(Runnable runnable, Object value) {
        switch (mode) {
            case 0:
            // In mode 0 every runnable must be a TrackingLinkLoader, or the cast throws. The wrapper is
            // Comparable, which a priority work queue needs.
            return new LoaderFutureTask((TrackingLinkLoader) runnable);
            default:
            return super.newTaskFor(runnable, value);
        }
    }
}
