/*
 * Wraps an untyped delegate whose meaning depends on the method. sendEvent treats it as an
 * ApiBackend, listenerMap and notifyInitError treat it as a map of initialisation listeners, and
 * handleError treats it as a Context. Each method casts delegate to the type it needs. An instance
 * therefore suits only the methods that expect the kind of delegate it was built with.
 */
package app.playtime

import android.content.Context

import app.sentry.HttpError

import io.privonor.sdk.PlaytimeInitialisationListener

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONArray
import org.json.JSONObject

open class SdkBackend(val delegate: Any?) {

    /**
     * The no-argument form starts with an empty listener map, which is the delegate
     * notifyInitError expects.
     */
    constructor() : this(ConcurrentHashMap<PlaytimeInitialisationListener, Boolean>())

    open fun sendEvent(context: Context, event: AnalyticsEvent?) {
        // If delegate is null, nothing is sent. Any exception from sending is logged and not
        // rethrown to the caller.
        try {
            (delegate as ApiBackend?)?.sendEvent(context, event)
        } catch (e: Exception) {
            SdkLogger.logWarnWithCause(
                "EventManager",
                "unable to send " + event!!.name + " event",
                e
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    val listenerMap get() = delegate as ConcurrentHashMap<PlaytimeInitialisationListener, Boolean>

    open fun notifyInitError(e: Exception?) {
        val listeners = delegate as ConcurrentHashMap<PlaytimeInitialisationListener, Boolean>
        for ((key, value) in listeners) {
            // A false value marks a listener that has not yet received an error. It is set to true
            // before the callback, so each listener is told at most once, even across repeated
            // calls or if its callback throws.
            if (value == false) {
                listeners.put(key, true)
                key.onInitialisationError(e)
            }
        }
    }

    open fun logString(respBody: String?) {
        SdkLogger.logDebug("PrivonorBackend", "String $respBody")
    }

    open fun logArray(jsonArray: JSONArray?) {
        SdkLogger.logDebug("PrivonorBackend", "JSONArray $jsonArray")
    }

    open fun logObject(jsonObject: JSONObject?) {
        SdkLogger.logDebug("PrivonorBackend", "JSONObject $jsonObject")
    }

    /**
     * Always ends by throwing HttpException. For example, code 403 first stores true under "w",
     * then throws with code 403. Code -998 is rethrown as 806 with the original message and cause.
     */
    open fun handleError(error: HttpError) {
        SdkLogger.logWarnWithCause("PrivonorBackend", "Received error: " + error.code + "  " + error.message, error)
        val preferenceStore = PreferenceStore.factory.getInstance(delegate as Context)
        when (error.code) {
            -998 -> throw HttpException(
                806,
                error.message,
                error.cause
            )

            403 -> {
                preferenceStore.putValue(true, "w")
                throw HttpException(403, "Invalid api key or disabled SDK")
            }

            406 -> {
                preferenceStore.putValue(1, "m")
                throw HttpException(406, "not available for this user")
            }

            else -> throw HttpException(error.code, error.message, error.cause)
        }
    }

    companion object {
        @Volatile
        @JvmStatic
        var instance: SdkBackend? = null

        @JvmStatic
        val sharedMonitor = SdkBackendFactory()

        @JvmStatic
        fun getInstance(backend: ApiBackend?) = SdkBackend(backend)
    }
}
