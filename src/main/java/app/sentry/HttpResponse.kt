/*
 * Pairs a response body with its HttpError; success simply means no error.
 */
package app.sentry

class HttpResponse(@JvmField val body: String?, @JvmField val error: HttpError?) {
	fun isSuccess(): Boolean = error == null
}
