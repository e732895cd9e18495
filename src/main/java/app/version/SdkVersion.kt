package app.version

import io.privonor.sdk.Playtime

/** The SDK version name split into major, minor and patch. */
class SdkVersion {
	val parts: List<String> = Playtime.getVersionName().split(".")
}
