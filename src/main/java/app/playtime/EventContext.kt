package app.playtime

import android.content.pm.PackageInfo
import android.graphics.Point

/**
 * Device and app facts attached to error reports and handed to the offerwall page; taken once by
 * BackendUtils.getEventContext.
 */
class EventContext(
    val storage: PreferenceStore,
    val batteryLevel: Double,
    val screenSize: Point,
    val charging: Boolean,
    val deviceType: String?,
    val rooted: Boolean,
    deviceId: String?,
    val appIdentifier: String,
    val appName: CharSequence,
    val packageInfo: PackageInfo?
) {
    /** The same device gives another hash in every app. */
    val deviceAppHash: String? = DeviceUtils.hashSha256(deviceId + appIdentifier)
    val isRooted: Boolean get() = rooted
    val buildId: String = packageInfo?.versionCode?.toString() ?: "unknown"
}
