/*
 * Function object that creates an executor by kind. Kind 0 gives a one-thread pool and kind 1
 * gives one thread per processor, both with error capture. Any other kind gives a main-thread
 * executor.
 */
package app.sentry

import java.util.concurrent.Executor

internal class ExecutorSupplier(
	val kind: Int
) : () -> Executor {
	override fun invoke(): Executor {
		return when (kind) {
			0 -> ErrorReportingExecutor(
				0,
				3
			)
			1 -> ErrorReportingExecutor(
				Runtime.getRuntime().availableProcessors(),
				2
			)
			else -> MainThreadExecutor()
		}
	}

	companion object {

		internal val IO_EXECUTOR = ExecutorSupplier(0)

		internal val CPU_EXECUTOR = ExecutorSupplier(1)

		internal val MAIN_EXECUTOR = ExecutorSupplier(2)
	}
}
