/*
 * Scheduled thread pool whose flags set its shape. Bit 1 forces one thread, and bit 2 enables
 * error capture after each task. afterExecute recovers failures hidden inside Future tasks and
 * passes any throwable to errorHandler, which is fixed to ThrowableIgnorer. close hands this
 * executor to LocaleUtils.closeExecutor.
 */
package app.sentry

import app.locale.LocaleUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor

internal open class ErrorReportingExecutor(
	corePoolSize: Int,
	flags: Int
) : ScheduledThreadPoolExecutor((if (flags and 1 != 0) 1 else corePoolSize)), AutoCloseable {
	val errorHandler: (Throwable) -> Unit
	val logErrors: Boolean

	init {
		errorHandler = ThrowableIgnorer
		logErrors = flags and 2 != 0
	}

	final override fun close() {
		LocaleUtils.closeExecutor(this)
	}

	public final override fun afterExecute(runnable: Runnable, throwable: Throwable?) {
		super.afterExecute(runnable, throwable)
		var t = throwable
		// With capture off, failures are never inspected.
		if (!logErrors) {
			return
		}
		// Submitted tasks are FutureTasks that keep their exception, so throwable arrives null.
		// get on a finished future rethrows the failure wrapped in ExecutionException.
		if (t == null && runnable is Future<*>) {
			try {
				if (runnable.isDone) {
					runnable.get()
				}
			} catch (e: CancellationException) {
				t = e
			} catch (e: ExecutionException) {
				t = e.cause
			} catch (ie: InterruptedException) {
				// Restores the interrupt flag; nothing is reported in this case.
				Thread.currentThread().interrupt()
			}
		}
		t?.apply(errorHandler)
	}
}
