/*
 * Builds one error-report event at construction and serializes it with toJson. The EventContext
 * supplies the user payload, the build-id tag and three context sections: device, operating system
 * and app. An optional throwable becomes the exception chain, and an optional DebugMeta becomes
 * the message. The id and timestamp are fixed when the object is built.
 */
package app.sentry

import app.playtime.EventContext
import app.playtime.SdkLogger
import java.util.UUID
import org.json.JSONObject

class SentryEvent(
    batteryInfo: EventContext,
    level: Level?,
    debugMeta: DebugMeta?,
    throwable: Throwable?,
    private val platform: String
) : JsonConvertible {

    private val level: Level?
    private val eventId: UUID
    /**
     * Stores whole seconds since the epoch; integer division drops the fraction, so 12,345 ms
     * becomes 12.
     */
    private val timestamp: Long
    private val sdk: SdkInfo
    private val logger: String?
    private val release: String
    /**
     * Public and mutable, so callers can add tags before calling toJson. It always starts with
     * platform and the build id.
     */
    val tags: HashMap<String, String>
    private val serverName: String?
    private val environment: String?
    private var exception: ExceptionList?
    private val message: DebugMeta?
    private val user: JsonPayload
    private val contexts: JsonPayload


    init {
        this.level = level
        eventId = UUID.randomUUID()
        timestamp =
            (System.currentTimeMillis() / 1000)
        sdk = SdkInfo()
        logger = SdkLogger::class.java.canonicalName

        release = "3.1.1"
        tags = HashMap<String, String>().also {
            it["platform"] = platform
            it["app.build_id"] = batteryInfo.buildId
        }
        serverName = "https://prod.example"
        environment = "production"

        user = JsonPayload(batteryInfo)
        contexts = JsonPayload().also {
            it.deviceOrId = DeviceInfo(batteryInfo)
            it.osOrUsername = ErrorInfo(batteryInfo)
            it.appOrExtras = AppInfo(batteryInfo)
        }

        // Left null when there is no throwable, and toJson then writes no exception key.
        exception = throwable?.let { ExceptionList(throwable = it, kind = 0) }
        this.message = debugMeta
    }

    override fun toJson(): JSONObject {
        // The event id is the random UUID with its hyphens removed, giving 32 hex characters
        // instead of 36. debug_meta is always a newly built DebugMeta, while the DebugMeta passed
        // to the constructor is written under message.
        return JSONObject()
            .put("event_id", eventId.toString().replace("-", ""))
            .put("timestamp", timestamp)
            .put("debug_meta", DebugMeta().toJson())
            .put("platform", platform)
            .also {
                // Null or empty optional values are skipped, while sdk, user and contexts are
                // always written.
                level?.let { l -> it.put("level", l.toString()) }
                logger?.let { l -> if (l.isNotEmpty()) it.put("logger", l) }
                serverName?.let { s -> if (s.isNotEmpty()) it.put("server_name", s) }
                release?.let { r -> if (r.isNotEmpty()) it.put("release", r) }
                if (tags.isNotEmpty()) {
                    it.put("tags", tags.toJsonObject())
                }
                if (environment?.isNotEmpty() == true) {
                    it.put("environment", environment)
                }
                it.put("sdk", sdk.toJson())
                exception?.let { e -> it.put("exception", e.toJson()) }
                message?.let { m -> it.put("message", m.toJson()) }
                it.put("user", user.toJson())
                it.put("contexts", contexts.toJson())
            }
    }
}
