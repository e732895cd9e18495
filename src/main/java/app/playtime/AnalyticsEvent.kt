package app.playtime

import app.sentry.EventSource
import io.privonor.sdk.PlaytimeParams

/**
 * Data class, so equals, hashCode and copy cover all five properties; only toString is replaced
 * below.
 */
data class AnalyticsEvent @JvmOverloads constructor(
    val name: String,
    val channel: EventSource = EventSource.USER,
    val extras: Map<String, Any?> = emptyMap(),
    val contexts: Map<String, Any?> = emptyMap(),
    val params: PlaytimeParams? = null
) {

    /** Same layout as the generated form, under the event's short name "Internal". */
    override fun toString(): String =
        "Internal(name=$name, channel=$channel, extras=$extras, contexts=$contexts, params=$params)"

    companion object {
        /** Registers the error-report sink; called at init. */
        @JvmStatic
        fun prepare() = ErrorReport.initialize()
    }
}
