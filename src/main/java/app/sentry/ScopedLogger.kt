/*
 * Error logger that sends every event at ERROR level through one shared recorder and attaches a
 * fixed set of extras.
 */
package app.sentry

import app.extras.Extras

internal class ScopedLogger(
    ctx: ErrorLogger,
    extras: Extras
) : ErrorLogger {
    private val recorder: SentryLogger = ctx.getRecorder()
    /**
     * The caller's entries are put into a fresh Extras instead of keeping the caller's instance.
     */
    private val extras: Extras = Extras(1).also { it.asMap.putAll(extras.asMap) }

    override fun logError(tag: String, message: String) {
        recorder.sendEvent(tag, message, null, Level.ERROR, extras.asMap)
    }

    /**
     * Returns a new logger and leaves this one unchanged. It merges this logger's extras first and
     * then the given ones.
     */
    override fun withExtras(extras: Extras): ScopedLogger =
        ScopedLogger(
            recorder,
            Extras(1).also {
                it.merge(this.extras)
                it.merge(extras)
            }
        )

    override fun logErrorWithCause(tag: String, message: String, throwable: Throwable) {
        recorder.sendEvent(tag, message, throwable, Level.ERROR, extras.asMap)
    }

    override fun getRecorder(): SentryLogger = recorder
}
