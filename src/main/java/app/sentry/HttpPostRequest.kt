/*
 * Plain holder of one POST request: url, headers, params and raw body.
 */
package app.sentry

class HttpPostRequest(
	val url: String,
	val headers: Map<String, String>,
	val params: Map<String, String>,
	val body: String
)
