/*
 * Builds an event's "app" JSON from EventContext. device_app_hash is left out when null and
 * app_version without packageInfo, while build_type and app_build are fixed strings.
 */
package app.sentry

import app.playtime.EventContext
import org.json.JSONObject

/** The "app" context of an event. */
internal class AppInfo(private val eventContext: EventContext) : JsonConvertible {
	override fun toJson(): JSONObject {
		return JSONObject().apply {
			eventContext.deviceAppHash?.let { put("device_app_hash", it) }
			put("build_type", "productionStandardRelease")
			put("app_identifier", eventContext.appIdentifier)
			put("app_name", eventContext.appName.toString())
			eventContext.packageInfo?.let { put("app_version", it.versionName) }
			put("app_build", "productionStandard")
		}
	}
}
