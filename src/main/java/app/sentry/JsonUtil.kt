/*
 * Converts string maps to JSONObject, and JsonConvertible collections to JSONArray element by
 * element in iteration order.
 */
package app.sentry

import org.json.JSONArray
import org.json.JSONObject

fun Map<String, String>.toJsonObject(): JSONObject = JSONObject(this as Map<*, *>)

fun Collection<JsonConvertible>.toJsonArray(): JSONArray = JSONArray().also { array -> forEach { array.put(it.toJson()) } }
