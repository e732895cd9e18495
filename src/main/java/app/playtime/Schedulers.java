/*
 * Shared scheduling objects created once at class load: a main-thread Handler, a TaskPoolExecutor
 * over a PriorityBlockingQueue, and a Timer named after the loading thread.
 */
package app.playtime;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.concurrent.PriorityBlockingQueue;

public abstract class Schedulers {
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	public static final TaskPoolExecutor executor;
	public static final Timer timer;


	static {
		executor = new TaskPoolExecutor(
			1,
			1,
			1_000L,
			TimeConstants.TIME_UNIT,
			new PriorityBlockingQueue<>(),
			new NamedThreadFactory(),
			0
		);
		timer = new Timer("privonor-waiter-" + Thread.currentThread().getName());
	}
}
