/*
 * Contract for types that can render themselves as a JSONObject.
 */
package app.sentry

import org.json.JSONObject

interface JsonConvertible {
	fun toJson(): JSONObject
}
