package app.sentry

/**
 * An error handler that drops every throwable. It is the errorHandler of every
 * ErrorReportingExecutor.
 */
internal object ThrowableIgnorer : (Throwable) -> Unit {
	override fun invoke(throwable: Throwable) {
		// Reported errors are discarded.
	}
}
