/*
 * JSON payload in two shapes chosen by kind. In the empty form, callers fill the three fields with
 * DeviceInfo, ErrorInfo and AppInfo, which toJson casts and nests; an unset field makes the cast
 * throw. The EventContext form reads an id and a username from preferences, using "unknown" as the
 * fallback. It then emits them with a string map whose entries become top-level keys.
 */
package app.sentry

import app.playtime.EventContext
import org.json.JSONObject

internal class JsonPayload : JsonConvertible {
	val kind: Int
	var deviceOrId: Any? = null
	var osOrUsername: Any? = null
	var appOrProperties: Any? = null
	/**
	 * Alias of appOrProperties; both names read and write the same field.
	 */
	var appOrExtras: Any?
		get() = appOrProperties
		set(value) {
			appOrProperties = value
		}

	internal constructor() {
		this.kind = 0
	}

	internal constructor(eventContext: EventContext) {
		this.kind = 1

		val storage = eventContext.storage

		val idPreferences = storage.getPreferences()
		// getString throws ClassCastException if the stored value is not a string, and the
		// fallback keeps construction from failing.
		this.deviceOrId = try {
			idPreferences.getString("f", "unknown")
		} catch (e: ClassCastException) {
			e.printStackTrace()
			"unknown"
		}

		val usernamePreferences = storage.getPreferences()
		this.osOrUsername = try {
			usernamePreferences.getString("c", "unknown")
		} catch (e: ClassCastException) {
			e.printStackTrace()
			"unknown"
		}

		// Starts empty; callers add entries before toJson.
		this.appOrProperties = HashMap<String, String>()
	}

	override fun toJson(): JSONObject {
		return when (kind) {
			0 -> {
				val json = JSONObject()
				json.put("device", (deviceOrId as DeviceInfo).toJson())
				json.put("os", (osOrUsername as ErrorInfo).toJson())
				json.put("app", (appOrProperties as AppInfo).toJson())
				json
			}
			else -> {
				val json = JSONObject()
					.put("id", this.deviceOrId as String?)
					.put("username", this.osOrUsername as String?)
				val properties = this.appOrProperties as HashMap<String, String>
				// Entries are written after id and username, so a key named id or username
				// overwrites those values.
				for ((key, value) in properties) {
					json.put(
						key,
						value
					)
				}
				json
			}
		}
	}
}
