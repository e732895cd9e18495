/*
 * A timer callback. For kind 0 it runs the loader's process step only when the shared executor has
 * nothing queued and nothing active; otherwise it drops the loader's pending task. Both paths
 * clear the timer task, and then every thread waiting on the loader's lock is woken, even after an
 * exception. Other kinds post UiRunnable kind 3 to the main handler.
 */
package app.playtime;

import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class NotifyTimerTask extends TimerTask {
    public final int kind;
    public final TrackingLinkLoader loader;

    public NotifyTimerTask(TrackingLinkLoader loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                try {
                    final ThreadPoolExecutor threadPoolExecutor = Schedulers.executor;
                    // only process while the executor is idle
                    if (threadPoolExecutor.getQueue().isEmpty() && threadPoolExecutor.getActiveCount() <= 0) {
                        this.loader.process();
                        this.loader.timerTask.set(null);
                    } else {
                        this.loader.pendingTask.set(null);
                        this.loader.timerTask.set(null);
                    }
                } finally {
                    synchronized (this.loader.lock) {
                        this.loader.lock.notifyAll();
                    }
                }
                break;
            }
            default: {
                Schedulers.mainHandler.post(new UiRunnable(this, 3));
                break;
            }
        }
    }
}
