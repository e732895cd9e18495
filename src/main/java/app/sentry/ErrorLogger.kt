package app.sentry

import app.extras.Extras

/**
 * The error-report sink held in SdkLogger.listener. Each report ends in the recorder's sendEvent.
 */
internal interface ErrorLogger {
	fun logError(tag: String, message: String)

	fun logErrorWithCause(tag: String, message: String, throwable: Throwable)

	fun withExtras(extras: Extras): ScopedLogger

	fun getRecorder(): SentryLogger

	/** SdkLogger's name for logError. */
	fun reportError(tag: String, message: String) = logError(tag, message)

	/** SdkLogger's name for logErrorWithCause. */
	fun reportException(tag: String, message: String, throwable: Throwable) = logErrorWithCause(tag, message, throwable)
}

/** SentryLogger's names for the same calls. */
internal interface AbstractLogger : ErrorLogger {
	fun logError(tag: String, message: String, err: Throwable)

	fun createTransaction(extras: Extras): ScopedLogger

	fun logMessage(tag: String, message: String)

	fun asLogger(): SentryLogger?

	override fun logError(tag: String, message: String) = logMessage(tag, message)

	override fun logErrorWithCause(tag: String, message: String, throwable: Throwable) = logError(tag, message, throwable)

	override fun withExtras(extras: Extras) = createTransaction(extras)

	override fun getRecorder() = asLogger()!!
}
