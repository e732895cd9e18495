/*
 * Each send call returns at once and runs the exchange on the IO executor: headers from
 * request.headers, then the body, then the whole reply as text to the callback. Any exception,
 * including the one an error status raises when the reply is read, is only logged.
 */
package app.net

import android.util.Log
import app.callbacks.ProtectionCallback
import app.sentry.ExecutorSupplier
import app.sentry.HttpPostRequest
import java.net.HttpURLConnection
import java.net.URL

/** Sends POST requests one at a time on a background thread; the response body goes to the callback. */
object HttpClient {
	private val executor = ExecutorSupplier.IO_EXECUTOR()

	@JvmStatic
	fun send(request: HttpPostRequest, callback: ProtectionCallback) {
		executor.execute {
			try {
				val connection = URL(request.url).openConnection() as HttpURLConnection
				connection.requestMethod = "POST"
				connection.doOutput = true
				for ((key, value) in request.headers) {
					connection.setRequestProperty(key, value)
				}
				// The body is sent UTF-8 encoded.
				connection.outputStream.use { it.write(request.body.toByteArray()) }
				callback.onResponse(connection.inputStream.bufferedReader().use { it.readText() })
				connection.disconnect()
			} catch (e: Exception) {
				Log.e("HttpClient", "POST to ${request.url} failed", e)
			}
		}
	}
}
