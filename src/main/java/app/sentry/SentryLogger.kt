/*
 * Logger that turns messages and throwables into event JSON and sends it to url by HTTP POST.
 * logError, logMessage and logWithSeverity all go through sendEvent, which does nothing while
 * sentryLogLevel is empty. createTransaction gives a ScopedLogger bound to this logger and the
 * given extras.
 */
package app.sentry

import android.util.Log
import app.extras.Extras
import app.net.HttpClient
import app.playtime.EventContext
import app.callbacks.ProtectionCallback
import java.util.Objects

internal class SentryLogger(
	val sdkContext: EventContext,
	val sentryLogLevel: String,
	val platform: String,
	val url: String
) : AbstractLogger {

	override fun logError(tag: String, message: String, err: Throwable) {
		logWithSeverity(tag, message, err, Level.ERROR)
	}

	override fun createTransaction(extras: Extras): ScopedLogger {
		return ScopedLogger(
			ctx = this,
			extras = extras
		)
	}

	fun logWithSeverity(tag: String, message: String, t: Throwable?, severity: Level) {
		sendEvent(tag, message, t, severity, null)
	}

	override fun logMessage(tag: String, message: String) {
		// Plain messages are also sent at ERROR level.
		logWithSeverity(tag, message, null, Level.ERROR)
	}

	override fun asLogger(): SentryLogger? {
		return this
	}

	fun sendEvent(tag: String, message: String, t: Throwable?, severity: Level, extras: HashMap<String, String>?) {
		if (sentryLogLevel.isNotEmpty()) {
			// The tag is added only when an extras map is passed; the logging methods here pass
			// null, so their events carry no tags.
			extras?.set("tag", tag)

			val result = SentryEvent(
				batteryInfo = sdkContext,
				level = severity,
				debugMeta = DebugMeta(
					formatted = message
				),
				throwable = t,
				platform = platform
			)
			val extrasMap = extras ?: emptyMap()
			result.tags.putAll(extrasMap)
			// A failure while building or serializing the event drops it silently, while send
			// failures are logged under SdkSentry.
			try {
				val json = result.toJson()
				val headers = HashMap<String, String>(2).apply {
					put("Content-Type", "application/json")
				}

				Objects.toString(json)
				val jsonString = json.toString()

				val payload = HttpPostRequest(
					url = url,
					headers = headers,
					emptyMap(),
					body = jsonString
				)

				try {
					HttpClient.send(
						payload,
						ProtectionCallback(25)
					)
				} catch (e: Exception) {
					Log.e(
						"SdkSentry",
						"Exception while making network request.",
						e
					)
				}
			} catch (ignored: Exception) {
				// Events that fail to serialize are dropped.
			}
		}
	}

}
