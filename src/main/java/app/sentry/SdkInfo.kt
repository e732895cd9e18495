/*
 * Reports a fixed SDK name and version for the event's sdk section.
 */
package app.sentry

import org.json.JSONObject

internal class SdkInfo : JsonConvertible {
    override fun toJson(): JSONObject {
        return JSONObject().put("name", "example.java.android")
            .put("version", "1.0.0")
    }
}
