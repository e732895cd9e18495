package app.playtime

import android.content.Context

/**
 * The SDK's process-wide objects, made by ProviderFactory from the application context that init
 * stores.
 */
object PlaytimeManager {
    @JvmField
    @Volatile
    var appContext: Context? = null

    val usageTracker = lazy(ProviderFactory.SDK_CHECK)

    @JvmStatic
    fun getBackend(): ApiBackend = ProviderFactory.BACKEND() as ApiBackend
}

/** PlaytimeManager's application context for the factories, which run only after init stored it. */
object AppGlobals {
    val appContext: Context get() = PlaytimeManager.appContext!!
}
