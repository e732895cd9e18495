package app.sentry

import android.os.Handler
import android.os.Looper
import app.playtime.DelayedAction

internal class MainThreadExecutor : ErrorReportingExecutor(0, 1) {
	val handler: Handler = Handler(Looper.getMainLooper())
	override fun execute(command: Runnable) {
		// Tasks are posted to the main looper and never run on the pool's threads.
		handler.post(DelayedAction(16, command, this))
	}
}
