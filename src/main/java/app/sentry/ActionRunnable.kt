/*
 * Adapts a function to Runnable: run calls it and drops its result.
 */
package app.sentry

internal class ActionRunnable<T>(private val function: () -> T, private val kind: Int) : Runnable {
	override fun run() {
		when (kind) {
			0 -> function()
			else -> function()
		}
	}
}
