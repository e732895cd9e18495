/*
 * Supplies the SDK's shared objects through zero-argument function objects that choose what to
 * build by index. Index 0 yields a UsageTracker whose argument depends on the device API level.
 * Index 1 gathers device details and returns the single ApiBackend, and any other index returns
 * the process-wide PreferenceStore. The backend branch fetches its storage through STORAGE, so
 * PreferenceStore.getInstance runs before the backend is created; both branches read
 * AppGlobals.appContext.
 */
package app.playtime

import android.os.Build
import app.sentry.BackendSetupInfo
import io.privonor.sdk.PlaytimeException
import kotlin.jvm.internal.Lambda

class ProviderFactory(arity: Int, private val index: Int) : Lambda<Any?>(arity), () -> Any? {

    override fun invoke(): Any? = when (index) {
        // API level 25 and below map to UsageTracker(1), newer levels to UsageTracker(0).
        0 -> if (Build.VERSION.SDK_INT <= 25) UsageTracker(1) else UsageTracker(0)
        1 -> {
            val screenSize = DeviceUtils.getScreenSize(AppGlobals.appContext)
            val packageName = AppGlobals.appContext.packageName
            val appVersionCode = DeviceUtils.getAppVersionCode(AppGlobals.appContext)
            // A failure reading targetSdkVersion is logged and becomes 0 rather than aborting
            // backend setup.
            val targetSdkVersion = try {
                AppGlobals.appContext.applicationContext.applicationInfo.targetSdkVersion
            } catch (e: Exception) {
                SdkLogger.logWarnWithCause(DeviceUtils.TAG, "Exception while retrieving TargetSDKVersion", e)
                0
            }
            val deviceType = DeviceUtils.getDeviceType(AppGlobals.appContext)
            val deviceInfo = BackendSetupInfo(screenSize, appVersionCode, packageName, deviceType, targetSdkVersion)
            val storage = STORAGE() as PreferenceStore
            // Locking on the class lets only one ApiBackend be created; device info above is
            // still gathered on every call.
            synchronized(ApiBackend::class.java) {
                try {
                    // Check and creation happen under the same lock, so concurrent callers get one
                    // instance. When an instance already exists it is returned, and the deviceInfo
                    // just built is discarded.
                    if (ApiBackend.instance == null) {
                        ApiBackend.instance = ApiBackend(storage, deviceInfo)
                    }
                    ApiBackend.instance
                } catch (e: IllegalStateException) {
                    SdkLogger.logErrorThrowable("PrivonorBackend", "Error while instantiating Backend API helper.", e)
                    throw PlaytimeException(e)
                }
            }
        }
        else -> PreferenceStore.getInstance(AppGlobals.appContext)
    }

    /**
     * Arity 0 matches invoke taking no arguments. Each field runs one branch of invoke, selected
     * by its second constructor argument.
     */
    companion object {
        @JvmField
        val SDK_CHECK = ProviderFactory(0, 0)
        @JvmField
        val BACKEND = ProviderFactory(0, 1)
        @JvmField
        val STORAGE = ProviderFactory(0, 2)
    }
}
