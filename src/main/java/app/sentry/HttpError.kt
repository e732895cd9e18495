package app.sentry

/**
 * A failed request: the HTTP status, or -998 when no response was received, and the error body.
 */
class HttpError(message: String?, cause: Throwable?, @JvmField val code: Int) : Exception(message, cause) {
	@JvmField
	var body: String? = null

	constructor(cause: Throwable) : this(cause.message, cause, -998)

	constructor(message: String, code: Int) : this(message, null, code)
}
