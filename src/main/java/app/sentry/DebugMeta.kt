/*
 * Builds the JSON for an event's debug part in one of two shapes, fixed by the constructor through
 * kind. The no-argument form reports the SDK name, the three version parts and one proguard image
 * entry. The string form wraps text under "formatted". Kind also decides how payload is cast in
 * toJson.
 */
package app.sentry

import app.version.SdkVersion
import org.json.JSONArray
import org.json.JSONObject

class DebugMeta : JsonConvertible {

	private val payload: Any
	private val kind: Int

	internal constructor() {
		this.kind = 0
		this.payload = SdkVersion()
	}

	internal constructor(formatted: String) {
		this.kind = 1
		this.payload = formatted
	}

	override fun toJson(): JSONObject {
		return when (kind) {
			0 -> {
				val value = JSONObject()
				val sdkInfoObj = JSONObject().apply {
					put("sdk_name", "android")
					// Parts 0 to 2 must exist and be numeric, or the indexing or toInt throws.
					put(
						"version_major",
						(payload as SdkVersion).parts[0].toInt()
					)
					put(
						"version_minor",
						(payload as SdkVersion).parts[1].toInt()
					)
					put(
						"version_patchlevel",
						(payload as SdkVersion).parts[2].replace("-beta", "").toInt()
					)
				}
				value.put("sdk_info", sdkInfoObj)
				val imagesArray = JSONArray()
				imagesArray.put(
					JSONObject().put(
						"uuid",
						"7ff22e90-4972-3370-8741-08f3d411e4cb"
					).put("type", "proguard")
				)
				value.put("images", imagesArray)
				value
			}
			else -> {
				val value = JSONObject().put("formatted", this.payload as String)
				value
			}
		}
	}

}
