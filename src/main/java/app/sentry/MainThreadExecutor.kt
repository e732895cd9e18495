/*
 * Sends each command submitted through execute to a Handler on the main looper, wrapped with this
 * executor in MainThreadAction.
 */
package app.sentry

import android.os.Handler
import android.os.Looper
import app.playtime.MainThreadAction

internal class MainThreadExecutor : ErrorReportingExecutor(0, 1) {
	val handler: Handler = Handler(Looper.getMainLooper())
	override fun execute(command: Runnable) {
		handler.post(MainThreadAction(16, command, this))
	}
}
