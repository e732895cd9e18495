/*
 * Immutable data class holding setup values for a backend; its toString lists every field but
 * prints targetSdkVersion under the label targetSDKVersion.
 */
package app.sentry

import android.graphics.Point

internal data class BackendSetupInfo(
	val screenSize: Point,
	val appVersion: Long,
	val appId: String,
	val deviceType: String,
	val targetSdkVersion: Int
) {

	override fun toString(): String {
		return "BackendSetupInfo(screenSize=" +
				screenSize +
				", appVersion=" +
				appVersion +
				", appId=" +
				appId +
				", deviceType=" +
				deviceType +
				", targetSDKVersion=" +
				targetSdkVersion +
				')'
	}

}
