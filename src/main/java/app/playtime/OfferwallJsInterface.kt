/*
 * Exposes app, device, OS, carrier and stored preference data to JavaScript in the hosting web
 * view, together with actions for snackbars, toasts, notifications, tracking links, partner-app
 * storage, usage-access settings and closing the screen. The class keeps weak references to a
 * context and an activity. Nearly every bridge method resolves one of them first and returns a
 * default or does nothing when it is gone. Preference reads and writes share one store fetched at
 * construction. The notification entry points share buildNotification, putExtrasFromJson,
 * parseVibratePattern and postNotification, which reports the posted id or -1. Most failures are
 * caught and logged, so JavaScript receives values such as "unknown", "", null or -1 instead of an
 * exception.
 */
package app.playtime

import android.app.Activity
import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import io.privonor.protection.ProtectionManager
import io.privonor.sdk.Playtime
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.PrivonorActivity

import app.callbacks.ProtectionCallback
import app.sentry.DeviceInfo
import app.sentry.ErrorLogger
import app.sentry.EventSource
import app.tasks.TaskRunner

import tracking.ClickTrackingData

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Bridge object handed to a WebView as a JavaScript interface; only members marked with
 * JavascriptInterface (or whose getter is marked) can be called from page script, and WebView runs
 * those calls on a background thread rather than the main thread. The constructor takes the
 * hosting activity and an optional separate context, and init stores both behind weak references.
 * When context is null, the preference store is built from the activity instead, while the context
 * getter still yields null, so the preference methods return their defaults.
 */
class OfferwallJsInterface(activity: PrivonorActivity, context: Context?) {
    /**
     * Weak so that the bridge, which the WebView keeps alive, does not keep the context from being
     * garbage-collected; read it only through the context getter.
     */
    val contextRef: WeakReference<Context?>
    /**
     * Read only through the activity getter, which also hides an activity that is finishing or
     * destroyed.
     */
    val activityRef: WeakReference<PrivonorActivity?>
    /**
     * Resolved once in init; every config, preference and terms-of-service read or write below
     * goes through this instance.
     */
    val prefs: PreferenceStore

    /**
     * Gathers app fields from the EventContext returned by getDataProvider into a flat JSON
     * object. The result is "unknown" when no EventContext is available or when any step throws.
     */
    @JavascriptInterface
    fun getAppContext(): String {
        try {
            val eventContext: EventContext? = getDataProvider(context)
            if (eventContext == null) {
                return "unknown"
            }
            val jsonObject = JSONObject()
            val deviceAppHash = eventContext.deviceAppHash
            if (deviceAppHash != null) {
                jsonObject.put("device_app_hash", deviceAppHash)
            }
            // Capitalizes the first letter of "release" with the default locale and appends it, so
            // the value is "productionStandardRelease".
            val buildType = "productionStandard" + "release".replaceFirstChar {
                if (it.isLowerCase()) {
                    it.titlecase(
                        Locale.getDefault()
                    )
                } else {
                    it.toString()
                }
            }
            if (buildType != null) {
                jsonObject.put("build_type", buildType)
            }
            val appIdentifier = eventContext.appIdentifier
            if (appIdentifier != null) {
                jsonObject.put("app_identifier", appIdentifier)
            }
            // Kotlin's toString on a nullable value yields the text "null" rather than throwing,
            // so app_name is put even when no name is known.
            val appName = eventContext.appName.toString()
            jsonObject.put("app_name", appName)
            val code = eventContext.packageInfo
            if (code != null) {
                // JSONObject.put with a null value removes the key, so a package without a
                // versionName leaves app_version out instead of writing null.
                jsonObject.put("app_version", code!!.versionName)
            }
            jsonObject.put("app_build", "productionStandard")
            return jsonObject.toString()
        } catch (e: Exception) {
            SdkLogger.logWarnWithCause(
                "PrivonorJSI",
                "Problem while returning the OS context info to the Web Bundle.",
                e
            )
            return "unknown"
        }
    }

    /**
     * Serializes a DeviceInfo built from the same EventContext; "unknown" covers both a missing
     * context and a failing serialization.
     */
    @JavascriptInterface
    fun getDeviceContext(): String {
        try {
            val eventContext: EventContext? = getDataProvider(context)
            if (eventContext == null) {
                return "unknown"
            }
            return DeviceInfo(eventContext).toJson().toString()
        } catch (e: Exception) {
            SdkLogger.logWarnWithCause(
                "PrivonorJSI",
                "Problem while returning the Device context info to the Web Bundle.",
                e
            )
            return "unknown"
        }
    }

    /**
     * Combines the three blocks the other context getters produce: DeviceInfo JSON under "device",
     * the same OS fields as getOSContext under "os", and the same app fields as getAppContext
     * under "app". A failure in any block yields "unknown" for the whole call, not a partial
     * object.
     */
    @JavascriptInterface
    fun getLogContext(): String {
        try {
            val eventContext: EventContext? = getDataProvider(context)
            if (eventContext == null) {
                return "unknown"
            }
            val deviceInfo = DeviceInfo(eventContext)
            val osVersion: String = Build.VERSION.RELEASE
            val build: String = Build.ID
            // The kernel version lookup gets its own try so that a failing property read only
            // drops kernel_version rather than the whole response.
            var kernelVersion: String? = null
            try {
                kernelVersion = System.getProperty("os.version")
            } catch (e: Exception) {
            }
            val isRooted = eventContext.isRooted
            val deviceAppHash = eventContext.deviceAppHash
            val buildType = "productionStandard" + "release".replaceFirstChar {
                if (it.isLowerCase()) {
                    it.titlecase(
                        Locale.getDefault()
                    )
                } else {
                    it.toString()
                }
            }
            val appIdentifier = eventContext.appIdentifier
            val appName = eventContext.appName.toString()
            val code = eventContext.packageInfo
            val json = JSONObject()
            val deviceJson = deviceInfo.toJson()
            json.put("device", deviceJson)
            val osJson = JSONObject()
            osJson.put("name", "Android")
            // Empty version and build strings are left out instead of being sent as "", which
            // JavaScript would otherwise have to treat as present.
            if (!osVersion.isEmpty()) {
                osJson.put("version", osVersion)
            }
            if (!build.isEmpty()) {
                osJson.put("build", build)
            }
            if (kernelVersion != null && !kernelVersion.isEmpty()) {
                osJson.put("kernel_version", kernelVersion)
            }
            // The rooted flag is written unconditionally, so consumers can rely on the key
            // existing whenever "os" exists.
            osJson.put("rooted", isRooted)
            json.put("os", osJson)
            val appJson = JSONObject()
            if (deviceAppHash != null) {
                appJson.put("device_app_hash", deviceAppHash)
            }
            if (buildType != null) {
                appJson.put("build_type", buildType)
            }
            if (appIdentifier != null) {
                appJson.put("app_identifier", appIdentifier)
            }
            if (appName != null) {
                appJson.put("app_name", appName)
            }
            if (code != null) {
                appJson.put("app_version", code!!.versionName)
            }
            appJson.put("app_build", "productionStandard")
            json.put("app", appJson)
            return json.toString()
        } catch (e: Exception) {
            SdkLogger.logWarnWithCause(
                "PrivonorJSI",
                "Problem while returning the Log context info to the Web Bundle.",
                e
            )
            return "unknown"
        }
    }

    /**
     * Builds only the OS part: fixed name "Android", the release version, the build id, the kernel
     * version and the rooted flag. Empty or missing values are omitted; any exception yields
     * "unknown".
     */
    @JavascriptInterface
    fun getOSContext(): String {
        try {
            // The EventContext is needed here only for isRooted, yet its absence still makes the
            // whole call return "unknown".
            val eventContext: EventContext? = getDataProvider(context)
            if (eventContext == null) {
                return "unknown"
            }
            val osVersion: String = Build.VERSION.RELEASE
            val build: String = Build.ID
            var kernelVersion: String? = null
            try {
                kernelVersion = System.getProperty("os.version")
            } catch (e: Exception) {
            }
            val isRooted = eventContext.isRooted
            val json = JSONObject()
            json.put("name", "Android")
            if (!osVersion.isEmpty()) {
                json.put("version", osVersion)
            }
            if (!build.isEmpty()) {
                json.put("build", build)
            }
            if (kernelVersion != null && !kernelVersion.isEmpty()) {
                json.put("kernel_version", kernelVersion)
            }
            json.put("rooted", isRooted)
            return json.toString()
        } catch (e: Exception) {
            SdkLogger.logWarnWithCause(
                "PrivonorJSI",
                "Problem while returning the OS context info to the Web Bundle.",
                e
            )
            return "unknown"
        }
    }

    /**
     * Config values live in the same store as other preferences but under keys prefixed with
     * "config_". For example, key "timeout" reads "config_timeout", and a null key reads
     * "config_null" because Kotlin string concatenation turns null into that text. The default
     * comes back when the context is gone or, depending on the store, when nothing is saved under
     * that key.
     */
    @JavascriptInterface
    fun getConfigBoolean(key: String?, defaultValue: Boolean): Boolean {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Boolean>(
            "config_" + key,
            Boolean::class.javaObjectType,
            defaultValue
        )
    }

    @JavascriptInterface
    fun getConfigFloat(key: String?, defaultValue: Float): Float {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Float>("config_" + key, Float::class.javaObjectType, defaultValue)
    }

    @JavascriptInterface
    fun getConfigInt(key: String?, defaultValue: Int): Int {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Int>("config_" + key, Int::class.javaObjectType, defaultValue)
    }

    @JavascriptInterface
    fun getConfigLong(key: String?, defaultValue: Long): Long {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Long>("config_" + key, Long::class.javaObjectType, defaultValue)
    }

    @JavascriptInterface
    fun getConfigString(key: String?, defaultValue: String?): String? {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<String>("config_" + key, String::class.java, defaultValue)
    }

    /**
     * Unlike the config getters, these preference getters use the key exactly as given, so the
     * page can read any entry in the store, including the "config_" entries if it adds the prefix
     * itself.
     */
    @JavascriptInterface
    fun getSharedPreferencesBoolean(key: String?, defaultValue: Boolean): Boolean {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Boolean>(key, Boolean::class.javaObjectType, defaultValue)
    }


    @JavascriptInterface
    fun getSharedPreferencesFloat(key: String?, defaultValue: Float): Float {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Float>(key, Float::class.javaObjectType, defaultValue)
    }

    @JavascriptInterface
    fun getSharedPreferencesInt(key: String?, defaultValue: Int): Int {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Int>(key, Int::class.javaObjectType, defaultValue)
    }

    @JavascriptInterface
    fun getSharedPreferencesLong(key: String?, defaultValue: Long): Long {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<Long>(key, Long::class.javaObjectType, defaultValue)
    }

    @JavascriptInterface
    fun getSharedPreferencesString(key: String?, defaultValue: String?): String? {
        if (this.context == null) {
            return defaultValue
        }
        return this.prefs.getTypedValue<String>(key, String::class.java, defaultValue)
    }

    /**
     * The setters mirror the getters with raw keys; note that putValue takes the value first and
     * the key second. Nothing is written when the context is gone, and the page gets no success
     * signal.
     */
    @JavascriptInterface
    fun setSharedPreferencesBoolean(key: String?, value: Boolean) {
        if (this.context == null) {
            return
        }
        this.prefs.putValue(value, key)
    }


    @JavascriptInterface
    fun setSharedPreferencesFloat(key: String?, value: Float) {
        if (this.context == null) {
            return
        }
        this.prefs.putValue(value, key)
    }

    @JavascriptInterface
    fun setSharedPreferencesInt(key: String?, value: Int) {
        if (this.context == null) {
            return
        }
        this.prefs.putValue(value, key)
    }

    @JavascriptInterface
    fun setSharedPreferencesLong(key: String?, value: Long) {
        if (this.context == null) {
            return
        }
        this.prefs.putValue(value, key)
    }

    @JavascriptInterface
    fun setSharedPreferencesString(key: String?, value: String?) {
        if (this.context == null) {
            return
        }
        this.prefs.putValue(value, key)
    }

    /**
     * The JavascriptInterface target is the property getter, so page script calls it as
     * getUserUUID(). It returns the string stored under key "f", or null when no context is
     * available.
     */
    @get:JavascriptInterface
    val userUUID: String?
        get() {
            return if (this.context == null) {
                null
            } else this.prefs.getTypedValue<String>("f", String::class.java, null)
        }

    /**
     * Exposed to script as getExternalUserID(); reads key "g" and returns null when no context is
     * available.
     */
    @get:JavascriptInterface
    val externalUserID: String?
        get() {
            return if (this.context == null) {
                null
            } else this.prefs.getTypedValue<String>("g", String::class.java, null)
        }

    /**
     * Falls back to "" both when the context is gone and when nothing is stored under "aop".
     */
    @JavascriptInterface
    fun getPlacement(): String? {
        if (this.context == null) {
            return ""
        }
        return this.prefs.getTypedValue<String>("aop", String::class.java, "")
    }

    /**
     * True only when the integer stored under "m" is exactly 1. Any other value, a missing entry
     * (default 0) or a missing context gives false.
     */
    @get:JavascriptInterface
    val isFraudBlocked: Boolean
        get() {
            if (this.context == null) {
                return false
            }
            return this.prefs.getTypedValue<Int>("m", Int::class.javaObjectType, 0) == 1
        }

    /**
     * A false argument is ignored. On the first true call it records acceptance under "i", the
     * formatted acceptance time under "j" and the SDK version under "k", sets protection consent,
     * and starts AcceptTosTask. BackendUtils.onTosAccepted then runs on every true call, whether
     * or not acceptance was already stored.
     */
    @JavascriptInterface
    fun acceptTOS(accepted: Boolean) {
        if (!accepted) {
            return
        }
        val ctx = context
        if (ctx != null) {
            // Default parameters from an empty builder are what AcceptTosTask receives.
            val mParams: PlaytimeParams = PlaytimeParams.Builder().build()

            val preferenceStore: PreferenceStore =
                PreferenceStore.factory.getInstance(ctx)
            val hasAcceptedTos =
                preferenceStore.getTypedValue<Boolean>("i", Boolean::class.javaObjectType, false)
            if (!hasAcceptedTos) {
                // The flag is written before the task starts, so a second acceptTOS call arriving
                // while the task runs sees true and does not start it again.
                preferenceStore.putValue(true, "i")
                preferenceStore.putValue(
                    DeviceUtils.formatDate(System.currentTimeMillis()),
                    "j"
                )
                preferenceStore.putValue(Playtime.getVersion(), "k")
                ProtectionManager.setConsent(ctx, true)
                AcceptTosTask(mParams, preferenceStore).execute(ctx)
            }
            BackendUtils.onTosAccepted(ctx)
        }
    }

    /**
     * Inverse of the acceptance flag under "i". With no context it answers false, so the page does
     * not prompt when nothing could be stored anyway.
     */
    @JavascriptInterface
    fun shouldAskTOS(): Boolean {
        if (this.context == null) {
            return false
        }
        return !this.prefs.getTypedValue<Boolean>("i", Boolean::class.javaObjectType, false)
    }

    /**
     * The opposite default to shouldAskTOS: without a context it answers true, which keeps asking
     * for usage access rather than assuming it was granted.
     */
    @JavascriptInterface
    fun shouldAskUsagePermission(): Boolean {
        val ctx = context ?: return true
        return !DeviceUtils.hasUsageStatsAccess(ctx)
    }

    @JavascriptInterface
    fun getNetworkConnectionType(): String? {
        val ctx = context
        if (ctx == null) {
            return null
        }
        return DeviceUtils.getNetworkType(ctx)
    }

    /**
     * Prefers the SIM country and only falls back to the network country when the SIM lookup
     * returns the literal "unknown". The context is passed to both lookups as resolved, even when
     * null.
     */
    @JavascriptInterface
    fun getCountryCode(): String {
        val ctx = context
        val simCountry = DeviceUtils.getSimCountry(ctx)
        if ("unknown" != simCountry) {
            return simCountry
        }
        return DeviceUtils.getNetworkCountry(ctx)
    }

    @JavascriptInterface
    fun getDeviceModel(): String? {
        return Build.MODEL
    }

    @JavascriptInterface
    fun getLanguage(): String? {
        return Locale.getDefault().language
    }

    /**
     * Joins width and height with a capital X; a 1080 by 2400 screen gives "1080X2400". No context
     * gives "".
     */
    @JavascriptInterface
    fun getDisplayResolution(): String? {
        val ctx = this.context ?: return ""
        val screenSize = DeviceUtils.getScreenSize(ctx)
        return screenSize.x.toString() + "X" + screenSize.y
    }

    /**
     * Forwards page text to the SDK logger unchanged; it needs neither context nor activity.
     */
    @JavascriptInterface
    fun logP(message: String?) {
        SdkLogger.logPlain(message)
    }

    /**
     * Airplane mode comes back as the text of an integer; "0" is also what is returned when no
     * context exists.
     */
    @JavascriptInterface
    fun getCarrierFlightMode(): String? {
        val ctx = this.context ?: return 0.toString()
        return DeviceUtils.getAirplaneMode(ctx).toString()
    }

    @JavascriptInterface
    fun getCarrierNetworkCountry(): String? {
        val ctx = this.context ?: return "unknown"
        return DeviceUtils.getNetworkCountry(ctx)
    }

    @JavascriptInterface
    fun getCarrierNetworkOperator(): String? {
        val ctx = this.context ?: return "unknown"
        return DeviceUtils.getNetworkOperator(ctx)
    }

    @JavascriptInterface
    fun getCarrierPhoneType(): String? {
        val ctx = this.context ?: return "unknown"
        return DeviceUtils.getPhoneType(ctx)
    }

    @JavascriptInterface
    fun getCarrierSIMCountry(): String? {
        val ctx = this.context ?: return "unknown"
        return DeviceUtils.getSimCountry(ctx)
    }

    @JavascriptInterface
    fun getCarrierSimOperator(): String? {
        val ctx = this.context ?: return "unknown"
        return DeviceUtils.getSimOperator(ctx)
    }

    /**
     * Collects the five carrier lookups and the airplane mode into one JSON object. The preset
     * "unknown" and 0 values are used when the context is gone. If building the object throws, a
     * fixed JSON text with the same six keys and the same defaults is returned, so the page always
     * receives the same shape. The flight mode is sent as a string, such as "0", in both paths.
     */
    @JavascriptInterface
    fun getCarrierPhoneProperties(): String {
        var networkOperator = "unknown"
        var simOperator = "unknown"
        var airplaneMode = 0
        var networkCountry = "unknown"
        var SIMCountry = "unknown"
        var phoneType = "unknown"
        val jSONObject = JSONObject()
        try {
            val context = this.context
            if (context != null) {
                networkOperator = DeviceUtils.getNetworkOperator(context)
                networkCountry = DeviceUtils.getNetworkCountry(context)
                SIMCountry = DeviceUtils.getSimCountry(context)
                phoneType = DeviceUtils.getPhoneType(context)
                simOperator = DeviceUtils.getSimOperator(context)
                airplaneMode = DeviceUtils.getAirplaneMode(context)
            }
            jSONObject.put("Privonor-NetworkOperator", networkOperator)
            jSONObject.put("Privonor-NetworkCountry", networkCountry)
            jSONObject.put("Privonor-SIMCountry", SIMCountry)
            jSONObject.put("Privonor-PhoneType", phoneType)
            jSONObject.put("Privonor-SimOperator", simOperator)
            jSONObject.put("Privonor-FlightMode", airplaneMode.toString())
            return jSONObject.toString()
        } catch (e: Exception) {
            SdkLogger.logWarnException("PrivonorJSI", e)
            return "{ \"Privonor-NetworkOperator\":\"unknown\",\"Privonor-NetworkCountry\":\"unknown\",\"Privonor-SIMCountry\":\"unknown\",\"Privonor-PhoneType\":\"unknown\",\"Privonor-SimOperator\":\"unknown\",\"Privonor-FlightMode\":\"0\" }"
        }
    }

    /**
     * Queues a partner-app check that reports back on the activity's UI thread. The pending list
     * is shared across instances: the pair is always appended, but checkPartnerApps is only
     * started here when that append left exactly one entry, that is, when nothing else was
     * waiting. Later callers only add their pair to the list.
     */
    @JavascriptInterface
    fun onRefresh() {
        val ctx = this.context
        val activity = this.activity
        if (ctx != null) {
            // The runner is built even when the activity getter returned null; only the context
            // has to be present.
            val taskRunner = UiThreadRunner(activity)
            PartnerAppReceiver.pendingChecks
                .add(Pair.create(ctx, taskRunner))
            if (PartnerAppReceiver.pendingChecks.size <= 1) {
                PartnerAppReceiver.checkPartnerApps(ctx, taskRunner)
            }
        }
    }

    /**
     * Two-argument form for pages that only know the app id. It looks up the stored partner app to
     * supply its targeting group, click and campaign UUIDs, then delegates to the five-argument
     * overload. When the activity is gone or the app is not stored, nothing happens. WebView tells
     * the overloads apart by the number of arguments.
     */
    @JavascriptInterface
    fun onClickInstall(trackingUrl: String?, appID: String?) {
        SdkLogger.logInfo("PrivonorJSI", "Method onClickInstall is called for$appID")
        val activity = this.activity
        if (activity != null) {
            val app = BackendUtils.getPartnerApp(activity, appID)
            if (app != null) {
                onClickInstall(
                    trackingUrl,
                    appID,
                    app!!.targetingGroupUuid,
                    app!!.clickUuid,
                    app!!.campaignUuid
                )
            }
        }
    }

    /**
     * Passes the click to the activity's tracking-link loader with mode 1, the value used for
     * install clicks. The auto-click methods use 2 and view tracking uses 3. A fresh SdkBackend
     * wrapping this bridge goes with each call.
     */
    @JavascriptInterface
    fun onClickInstall(
        trackingUrl: String?,
        appID: String?,
        targetingUUID: String?,
        clickUUID: String?,
        campaignUUID: String?
    ) {
        val activity = this.activity
        activity?.loadTrackingLink(
            trackingUrl,
            appID,
            targetingUUID,
            clickUUID,
            campaignUUID,
            1,
            SdkBackend(this)
        )
    }

    /**
     * The bridge runs on a background thread, so the refresh task is posted to the activity's UI
     * thread; 1 is the argument that TaskRunner receives.
     */
    @JavascriptInterface
    fun refreshPage() {
        val activity: Activity? = this.activity
        if (activity == null) {
            return
        }
        activity.runOnUiThread(
            TaskRunner(activity, 1)
        )
    }

    /**
     * Expects a JSON object describing the partner apps, parses it with AppCampaign.parseApps and
     * updates the stored reward configs. Null or undefined input and a missing context are
     * ignored; malformed JSON is logged along with the raw text.
     */
    @JavascriptInterface
    fun saveRewardConfigsAfterInstall(partnerApps: String?) {
        SdkLogger.logInfo("PrivonorJSI", "Method saveRewardConfigsAfterInstall is called.")
        val ctx = this.context
        if (ctx == null || DeviceUtils.isNullOrUndefined(partnerApps)) {
            return
        }
        try {
            val appCampaigns =
                AppCampaign.parseApps(JSONObject(partnerApps))
            DeviceUtils.updateRewardConfig(ctx, appCampaigns)
        } catch (e: JSONException) {
            SdkLogger.logWarnWithCause(
                "PrivonorJSI",
                "Could not parse partner apps json array " + partnerApps,
                e
            )
        }
    }

    /**
     * Expects a JSON array of campaign objects. Each object must have AppID, Title,
     * CreativeSetUUID, TargetingGroupUUID, ClickURL, ViewURL and CampaignUUID, and may have
     * PostInstallRewardCoins, CampaignType and a RewardConfig array of {Level, Seconds, Coins,
     * Currency}. Partner apps and reward levels are collected first and then inserted in two batch
     * calls after the loop. A missing required field therefore aborts the batch before any insert,
     * but reward-level deletions already made for earlier apps in the loop stay in effect.
     */
    @JavascriptInterface
    fun savePartnerAppsToDatabase(partnerApps: String?) {
        SdkLogger.logInfo("PrivonorJSI", "Method savePartnerAppsToDatabase is called.")
        val ctx = this.context
        if (ctx == null || DeviceUtils.isNullOrUndefined(partnerApps)) {
            return
        }
        try {
            // Only this parse is covered by the outer catch; errors while reading individual
            // objects are logged by the inner catch without the raw text.
            val jsonArray = JSONArray(partnerApps)
            try {
                val currentTimeMillis = System.currentTimeMillis()
                SdkLogger.logDebug(
                    DeviceUtils.TAG,
                    "Creating " + jsonArray.length() + " campaigns"
                )
                // This local list shadows the string parameter inside the inner block, while the
                // outer catch message still prints the original string.
                val partnerApps: MutableList<PartnerApp> = ArrayList<PartnerApp>(jsonArray.length())
                val rewardConfigs: MutableList<RewardConfig> =
                    ArrayList<RewardConfig>()
                for (i in 0..<jsonArray.length()) {
                    val appJson = jsonArray.getJSONObject(i)
                    val packageName = appJson.getString("AppID")
                    // An already stored record is reused, so fields that are not assigned below,
                    // such as install-click time and click or view UUIDs, keep their stored values
                    // in what gets inserted.
                    var partnerApp = BackendUtils.getPartnerApp(ctx, packageName)
                    if (partnerApp == null) {
                        partnerApp = PartnerApp()
                    }
                    partnerApp!!.packageName = packageName
                    partnerApp!!.appName = appJson.getString("Title")
                    partnerApp!!.creativeSetUuid = appJson.getString("CreativeSetUUID")
                    partnerApp!!.targetingGroupUuid = appJson.getString("TargetingGroupUUID")
                    partnerApp!!.clickUrl = appJson.getString("ClickURL")
                    partnerApp!!.viewUrl = appJson.getString("ViewURL")
                    partnerApp!!.campaignUuid = appJson.getString("CampaignUUID")
                    // Optional fields fall back to 0 coins and, through optString, to an empty
                    // campaign type.
                    partnerApp!!.postInstallRewardCoins = appJson.optInt("PostInstallRewardCoins", 0)
                    partnerApp!!.campaignType = appJson.optString("CampaignType")
                    val rewardArray = appJson.optJSONArray("RewardConfig")
                    // Tracks the highest reward level in this app's array. For example, levels 1,
                    // 2 and 3 give 3, and stored levels above 3 for this package are then deleted.
                    // A missing or empty array leaves -1, so stored levels are kept.
                    var maxLevel = -1
                    if (rewardArray != null) {
                        for (j in 0..<rewardArray.length()) {
                            val rewardJson = rewardArray.getJSONObject(j)
                            val rewardConfig: RewardConfig = RewardConfig()
                            rewardConfig.level = rewardJson.getInt("Level")
                            rewardConfig.packageName = packageName
                            rewardConfig.seconds = rewardJson.getLong("Seconds")
                            rewardConfig.value = rewardJson.getLong("Coins")
                            rewardConfig.currency = rewardJson.getString("Currency")
                            if (rewardConfig.level > maxLevel) {
                                maxLevel = rewardConfig.level
                            }
                            rewardConfigs.add(rewardConfig)
                        }
                    }
                    if (maxLevel > -1) {
                        BackendUtils.deleteRewardLevelsAbove(ctx, maxLevel, packageName)
                    }
                    partnerApps.add(partnerApp)
                }
                BackendUtils.insertPartnerApps(ctx, partnerApps)
                BackendUtils.insertRewardLevels(ctx, rewardConfigs)
                SdkLogger.logDebug(
                    DeviceUtils.TAG,
                    "Created " + jsonArray.length() + " campaigns in " + (System.currentTimeMillis() - currentTimeMillis) + "ms"
                )
            } catch (e: Exception) {
                SdkLogger.logWarnException(DeviceUtils.TAG, e)
            }
        } catch (e2: JSONException) {
            SdkLogger.logWarnWithCause(
                "PrivonorJSI",
                "Could not parse partner apps json array " + partnerApps,
                e2
            )
        }
    }

    /**
     * Records when the user tapped install for a package, creating a placeholder record of
     * campaign type "offerwall" if none is stored, and saves it at once. The click and view UUIDs
     * are only overwritten when they carry a real value. JavaScript often passes missing values as
     * the strings "undefined" or "null", and those keep whatever was stored.
     */
    @JavascriptInterface
    fun registerPartnerAppInstallClick(appId: String?, clickTime: Long, clickUUID: String?, viewUUID: String?) {
        val ctx = this.context
        if (ctx == null) {
            return
        }
        try {
            SdkLogger.logDebug(
                "PrivonorJSI",
                "Registering partner app install click for " + appId + " at " + clickTime + ", clickUUID = " + clickUUID + ", viewUUID = " + viewUUID
            )
            var partnerApp = BackendUtils.getPartnerApp(ctx, appId)
            if (partnerApp == null) {
                partnerApp = PartnerApp()
                partnerApp!!.packageName = appId
                partnerApp!!.campaignType = "offerwall"
                SdkLogger.logWarnWithCause(
                    "PrivonorJSI",
                    "Phone has no information about partner app campaign (" + appId + "). This will cause the reward notification to show null as app name.",
                    java.lang.Exception("Phone has no information about partner app campaign.")
                )
            }
            partnerApp!!.installClicked = clickTime
            if (clickUUID != null && clickUUID != "undefined" && clickUUID != "null") {
                partnerApp!!.clickUuid = clickUUID
            }
            if (viewUUID != null && viewUUID != "undefined" && viewUUID != "null") {
                partnerApp!!.viewUuid = viewUUID
            }
            BackendUtils.insertPartnerApps(ctx, listOf(partnerApp))
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Launches the installed app through DeviceUtils; a null id or a missing activity does
     * nothing, and launch failures are logged rather than returned.
     */
    @JavascriptInterface
    fun startApp(appID: String?) {
        SdkLogger.logInfo("PrivonorJSI", "Method startApp is called for " + appID)
        val activity = this.activity
        if (activity != null && appID != null) {
            try {
                DeviceUtils.launchApp(activity, appID)
            } catch (e: Exception) {
                SdkLogger.logWarnException("Pokemon", e)
            }
        }
    }

    /**
     * Automatic click without any app or campaign identifiers, using loader mode 2.
     */
    @JavascriptInterface
    fun executeAutoClick(trackingUrl: String?) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        activity.loadTrackingLink(
            trackingUrl, null,
            null as String?,
            null as String?,
            null as String?,
            2,
            SdkBackend(this)
        )
    }

    /**
     * Same as executeAutoClick, mode 2, but carries the app id so the loader can associate the
     * link with a package.
     */
    @JavascriptInterface
    fun executeAutoClickWithAppID(trackingUrl: String?, appID: String?) {
        SdkLogger.logInfo("PrivonorJSI", "Method executeAutoClickWithAppID is called for " + appID)
        val activity = this.activity
        if (activity == null) {
            return
        }
        activity.loadTrackingLink(
            trackingUrl, appID,
            null as String?,
            null as String?,
            null as String?,
            2,
            SdkBackend(this)
        )
    }

    /**
     * View tracking through the same loader with mode 3; the UUID arguments are left null.
     */
    @JavascriptInterface
    fun loadViewTrackingLink(trackingUrl: String?, appID: String?) {
        SdkLogger.logInfo("PrivonorJSI", "Method loadViewTrackingLink is called for " + appID)
        val activity = this.activity
        if (activity == null) {
            return
        }
        activity.loadTrackingLink(
            trackingUrl, appID,
            null as String?,
            null as String?,
            null as String?,
            3,
            SdkBackend(this)
        )
    }

    /**
     * Returns null both when the weak reference was cleared and when reading it throws, so callers
     * only need one null check.
     */
    val context: Context?
        get() {
            return try {
                this.contextRef.get()
            } catch (th: Throwable) {
                SdkLogger.logWarnWithCause("PrivonorJSI", "Error in retrieving App Context", th)
                return null
            }
        }

    /**
     * Hands out the activity only while it is neither finishing nor destroyed. This keeps UI calls
     * from the page off a screen that is going away, as of the time of the check.
     */
    val activity: PrivonorActivity?
        get() {
            try {
                val privonorActivity = activityRef.get()
                if (privonorActivity != null && !privonorActivity.isFinishing()) {
                    if (privonorActivity.isDestroyed()) {
                        return null
                    }
                    return privonorActivity
                }
                return null
            } catch (th: Throwable) {
                SdkLogger.logWarnWithCause("PrivonorJSI", "Error in retrieving PrivonorActivity", th)
                return null
            }
        }

    /**
     * Snackbar duration 0 is LENGTH_LONG and -1 is LENGTH_SHORT. The bar is anchored to the
     * activity's web view, and null text is shown as an empty message.
     */
    @JavascriptInterface
    fun showSnackbar(text: String?, isLong: Boolean) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        try {
            Snackbar.make(
                activity.webView,
                text.orEmpty(),
                if (isLong) 0 else -1
            )
                .show()
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
        }
    }

    /**
     * Like showSnackbar, but can add an action whose click is handled by SnackbarClickListener
     * with actionArgument, and can recolor the action text. The color is any string
     * Color.parseColor accepts, for example "#FF0000" or "#80FF0000".
     */
    @JavascriptInterface
    fun showAdvancedSnackbar(
        text: String?,
        isLong: Boolean,
        actionText: String?,
        actionTextColor: String?,
        actionArgument: String?
    ) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        try {
            val snackbar = Snackbar.make(
                activity.webView,
                text.orEmpty(),
                if (isLong) 0 else -1
            )
            // The snackbar's root view is cast here and its first child is later treated as the
            // content layout that holds the action button.
            val viewGroup: ViewGroup = snackbar.view as ViewGroup
            if (actionText != null) {
                val snackbarClickListener: SnackbarClickListener = SnackbarClickListener(
                    activity, actionArgument
                )
                // An empty action text hides the action.
                snackbar.setAction(actionText, snackbarClickListener)
            }
            if (actionTextColor != null) {
                // A bad color or an unexpected layout only logs; the snackbar is still shown with
                // the default action color.
                try {
                    (viewGroup.getChildAt(0) as SnackbarContentLayout).getActionView()
                        .setTextColor(Color.parseColor(actionTextColor))
                } catch (e: Exception) {
                    SdkLogger.logWarnWithCause(
                        "PrivonorJI",
                        "Cannot parse action text color $actionTextColor",
                        e
                    )
                }
            }
            snackbar.show()
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
        }
    }

    /**
     * Plain toast using the standard short or long duration; failures such as a missing looper on
     * the calling thread are caught and logged.
     */
    @JavascriptInterface
    fun showToast(text: String?, isLong: Boolean) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        try {
            Toast.makeText(activity, text, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                .show()
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
        }
    }

    /**
     * Gravity takes android.view.Gravity flag values with pixel offsets, and the margins are
     * fractions of the container size, for example 0.1f. An invalid combination is caught together
     * with any other failure.
     */
    @JavascriptInterface
    fun showAdvancedToast(
        text: String?,
        isLong: Boolean,
        gravity: Int,
        xOffset: Int,
        yOffset: Int,
        horizontalMargin: Float,
        verticalMargin: Float
    ) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        try {
            val makeText = Toast.makeText(
                activity,
                text,
                if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            )
            makeText.setGravity(gravity, xOffset, yOffset)
            makeText.setMargin(horizontalMargin, verticalMargin)
            makeText.show()
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
        }
    }

    /**
     * Creates or updates a notification channel, but only on API 26 and above and only while the
     * activity is present. Android applies only some fields, such as name and description, when an
     * existing channel id is created again. Optional fields are applied only when supplied. The
     * vibrate pattern is a JSON array parsed by parseVibratePattern.
     */
    @JavascriptInterface
    fun createNotificationChannel(
        channelId: String?,
        name: String?,
        description: String?,
        importance: Int,
        bypassDnd: Boolean,
        groupId: String?,
        lightColor: String?,
        lockscreenVisibility: Int,
        showBadge: Boolean,
        vibratePattern: String?
    ) {
        val ctx = this.activity
        ctx?.let {
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    val notificationChannel = NotificationChannel(
                        channelId,
                        name,
                        importance
                    )
                    if (description != null) {
                        notificationChannel.setDescription(description)
                    }
                    notificationChannel.setBypassDnd(bypassDnd)
                    if (groupId != null) {
                        notificationChannel.setGroup(groupId)
                    }
                    if (lightColor != null) {
                        try {
                            // A bad color only loses the light color; the channel is still
                            // created.
                            notificationChannel.setLightColor(Color.parseColor(lightColor))
                        } catch (e: Exception) {
                            SdkLogger.logWarnWithCause(
                                "PrivonorJI", "Cannot parse light color $lightColor", e
                            )
                        }
                    }
                    // Accepts exactly the three visibility constants, -1 (secret), 0 (private) and
                    // 1 (public); any other number leaves the system default.
                    if (lockscreenVisibility == -1 || lockscreenVisibility == 0 || lockscreenVisibility == 1) {
                        notificationChannel.setLockscreenVisibility(lockscreenVisibility)
                    }
                    notificationChannel.setShowBadge(showBadge)
                    if (vibratePattern != null) {
                        notificationChannel.setVibrationPattern(parseVibratePattern(vibratePattern))
                    }
                    (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .createNotificationChannel(notificationChannel)
                } catch (th: Throwable) {
                    SdkLogger.logWarnException("Pokemon", th)
                }
            }
        }
    }

    /**
     * Removes a channel by id on API 26 and above; unlike channel creation it needs only the
     * context, not a live activity.
     */
    @JavascriptInterface
    fun deleteNotificationChannel(channelId: String?) {
        val ctx = this.context
        ctx?.let {
            if (Build.VERSION.SDK_INT >= 26 && channelId != null) {
                try {
                    (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .deleteNotificationChannel(channelId)
                } catch (th: Throwable) {
                    SdkLogger.logWarnException("Pokemon", th)
                }
            }
        }
    }

    /**
     * Shared final step for the notification methods: it posts through NotificationManagerCompat
     * and returns the id on success or -1 when the activity is gone or posting throws. It has no
     * JavascriptInterface mark, so page script cannot call it directly.
     */
    fun postNotification(notificationId: Int, notification: Notification): Int {
        val activity = this.activity ?: return -1
        return try {
            NotificationManagerCompat.from(activity).notify(notificationId, notification)
            notificationId
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
            -1
        }
    }

    /**
     * Posts a basic notification whose tap opens the hosting activity in a fresh task with extras
     * from putExtrasFromJson. A null channel id throws at the builder and is caught, giving -1.
     * The request code is 1410155 plus the id, so id 7 uses 1410162. With FLAG_UPDATE_CURRENT,
     * reposting the same id replaces the extras in that id's PendingIntent instead of creating
     * another one.
     */
    @JavascriptInterface
    fun showSimpleNotification(
        notificationId: Int,
        channelID: String?,
        title: String?,
        text: String?,
        extras: String?
    ): Int {
        val ctx = this.activity
        ctx ?: return -1
        try {
            val builder = NotificationCompat.Builder(ctx, channelID!!)
            val intent = Intent(ctx.applicationContext, PrivonorActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtrasFromJson(extras, intent)
            builder.setSmallIcon(ctx.applicationInfo.icon)
            builder.setContentTitle(title)
            builder.setContentText(text)
            builder.setDefaults(Notification.DEFAULT_ALL)
            // From API 31 a mutability flag is mandatory for PendingIntent, so FLAG_MUTABLE is
            // added there; older versions get only FLAG_UPDATE_CURRENT.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    ctx.applicationContext,
                    1410155 + notificationId,
                    intent,
                    if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            return postNotification(
                notificationId,
                builder.build()
            )
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
            return -1
        }
    }

    /**
     * Full notification: the common fields come from buildNotification, then text, optional
     * big-text style, tap intent, action buttons and badge type are added before posting. When
     * buildNotification returns null, the non-null assertion throws and the outer catch returns
     * -1. Actions arrive as a JSON array of objects with an integer "icon", a "title" and an
     * "extras" array in putExtrasFromJson format.
     */
    @JavascriptInterface
    fun showNotification(
        notificationId: Int,
        text: String?,
        bigText: String?,
        secondaryText: String?,
        channelID: String?,
        subtitle: String?,
        title: String?,
        extraFlags: Int,
        autoCancel: Boolean,
        priority: Int,
        onlyAlertOnce: Boolean,
        timeout: Long,
        group: String?,
        groupSummarryType: Int,
        isGroupSummarry: Boolean,
        sortKey: String?,
        color: String?,
        canShowWhen: Boolean,
        contentInfo: String?,
        alertOncePerKey: Boolean,
        number: Int,
        isOnGoing: Boolean,
        chronometer: Boolean,
        whenTime: Long,
        canShowBadge: Boolean,
        ledARGB: Int,
        ledOnMS: Int,
        ledOffMS: Int,
        vibratePattern: String?,
        extraOption: Boolean,
        extras: String?,
        actions: String?,
        badgeType: Int
    ): Int {
        val ctx = this.activity
        ctx ?: return -1
        try {
            val builder = buildNotification(
                channelID,
                subtitle,
                title,
                autoCancel,
                priority,
                onlyAlertOnce,
                timeout,
                group,
                groupSummarryType,
                isGroupSummarry,
                sortKey,
                color,
                canShowWhen,
                contentInfo,
                alertOncePerKey,
                number,
                isOnGoing,
                chronometer,
                whenTime,
                canShowBadge,
                ledARGB,
                ledOnMS,
                ledOffMS,
                vibratePattern
            )!!
            builder.setContentText(text)
            if (bigText != null) {
                val notificationStyle = NotificationCompat.BigTextStyle()
                notificationStyle.bigText(bigText)
                builder.setStyle(notificationStyle)
            }
            val intent = Intent(ctx.applicationContext, PrivonorActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtrasFromJson(extras, intent)
            val applicationContext = ctx.applicationContext
            builder.setContentIntent(
                PendingIntent.getActivity(
                    applicationContext,
                    1410155 + notificationId,
                    intent,
                    if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            // Invalid action JSON only drops the buttons; the notification is still posted.
            if (actions != null) {
                val jSONArray: JSONArray? = try {
                    JSONArray(actions)
                } catch (e: JSONException) {
                    SdkLogger.logWarnWithCause(
                        "PrivonorJI",
                        "Action arguments passed to showNotification are not a valid JSON array",
                        e
                    )
                    null
                }
                if (jSONArray != null) {
                    var actionIndex = 0
                    while (actionIndex < jSONArray.length()) {
                        // Two catch levels: the outer one skips an element that is not an object,
                        // and the inner one skips an object missing icon, title or extras. Either
                        // way the loop moves on to the next action.
                        try {
                            val jSONObject = jSONArray.getJSONObject(actionIndex)
                            try {
                                val intent2 =
                                    Intent(ctx.applicationContext, PrivonorActivity::class.java)
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                putExtrasFromJson(
                                    jSONObject.getJSONArray("extras").toString(),
                                    intent2
                                )
                                builder.addAction(
                                    NotificationCompat.Action(
                                        jSONObject.getInt("icon"),
                                        jSONObject.getString("title"),
                                        PendingIntent.getActivity(
                                            ctx.applicationContext,
                                            notificationId + 1410155 + actionIndex + 1,
                                            intent2,
                                            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                                        )
                                    )
                                )
                            } catch (e3: JSONException) {
                                SdkLogger.logWarning(
                                    "PrivonorJI",
                                    "Could not read action $actionIndex: $jSONObject"
                                )
                            }
                        } catch (e4: JSONException) {
                            SdkLogger.logWarning(
                                "PrivonorJI",
                                "Expected a JSON object at index $actionIndex in action arguments, got " + jSONArray.opt(
                                    actionIndex
                                ) + " instead"
                            )
                        }
                        actionIndex++
                    }
                }
            }
            // Only the three badge icon constants 0 (none), 1 (small) and 2 (large) are applied;
            // anything else leaves the builder default.
            if (badgeType == 0 || badgeType == 1 || badgeType == 2) {
                builder.setBadgeIconType(badgeType)
            }
            return postNotification(
                notificationId,
                builder.build()
            )
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
            return -1
        }
    }

    /**
     * Builds the same common notification as showNotification, adds a progress bar and posts it.
     * There is no text, tap intent or actions. A null builder returns -1. With indeterminate true,
     * the system ignores max and progress. The page can repost the same id to update the bar.
     */
    @JavascriptInterface
    fun showProgressNotification(
        notificationId: Int,
        channelID: String?,
        subtitle: String?,
        title: String?,
        extraFlags: Int,
        autoCancel: Boolean,
        priority: Int,
        onlyAlertOnce: Boolean,
        timeout: Long,
        group: String?,
        groupSummarryType: Int,
        isGroupSummarry: Boolean,
        sortKey: String?,
        color: String?,
        canShowWhen: Boolean,
        contentInfo: String?,
        alertOncePerKey: Boolean,
        number: Int,
        isOnGoing: Boolean,
        chronometer: Boolean,
        whenTime: Long,
        canShowBadge: Boolean,
        ledARGB: Int,
        ledOnMS: Int,
        ledOffMS: Int,
        vibratePattern: String?,
        extraOption: Boolean,
        progressMax: Int,
        progress: Int,
        indeterminate: Boolean
    ): Int {
        try {
            val buildNotification = buildNotification(
                channelID,
                subtitle,
                title,
                autoCancel,
                priority,
                onlyAlertOnce,
                timeout,
                group,
                groupSummarryType,
                isGroupSummarry,
                sortKey,
                color,
                canShowWhen,
                contentInfo,
                alertOncePerKey,
                number,
                isOnGoing,
                chronometer,
                whenTime,
                canShowBadge,
                ledARGB,
                ledOnMS,
                ledOffMS,
                vibratePattern
            )
                ?: return -1
            buildNotification.setProgress(progressMax, progress, indeterminate)
            return postNotification(notificationId, buildNotification.build())
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
            return -1
        }
    }

    /**
     * Applies the settings shared by showNotification and showProgressNotification to a new
     * builder, using the app icon as the small icon. Numeric settings are applied only when they
     * are in range or positive, so the page can pass 0 or -1 to mean "leave the default". The
     * result is null when the activity is gone or any step throws, including a null channel id.
     */
    fun buildNotification(
        channelID: String?,
        subtitle: String?,
        title: String?,
        autoCancel: Boolean,
        priority: Int,
        onlyAlertOnce: Boolean,
        timeout: Long,
        group: String?,
        groupSummarryType: Int,
        isGroupSummarry: Boolean,
        sortKey: String?,
        color: String?,
        canShowWhen: Boolean,
        contentInfo: String?,
        alertOncePerKey: Boolean,
        number: Int,
        isOnGoing: Boolean,
        chronometer: Boolean,
        `when`: Long,
        canShowBadge: Boolean,
        ledARGB: Int,
        ledOnMS: Int,
        ledOffMS: Int,
        vibratePattern: String?
    ): NotificationCompat.Builder? {
        val ctx = this.activity
        ctx ?: return null
        try {
            val builder = NotificationCompat.Builder(ctx, channelID!!)
            builder.setSmallIcon(ctx.applicationInfo.icon)
            builder.setContentTitle(title)
            builder.setAutoCancel(autoCancel)
            if (subtitle != null) {
                builder.setSubText(subtitle)
            }
            // Only priority -1 (low), 0 (default) and 1 (high) are applied; other numbers keep the
            // default priority.
            if (priority == -1 || priority == 0 || priority == 1) {
                builder.setPriority(priority)
            }
            builder.setOnlyAlertOnce(onlyAlertOnce)
            // A timeout of 0 or less means the notification is not cancelled automatically.
            if (timeout > 0) {
                builder.setTimeoutAfter(timeout)
            }
            if (color != null) {
                try {
                    builder.setColor(Color.parseColor(color))
                } catch (e: Exception) {
                    SdkLogger.logWarning(
                        "PrivonorJI",
                        "Cannot parse color $color for notification"
                    )
                }
            }
            // The lights are set only when ledARGB is positive; the on and off durations are in
            // milliseconds.
            if (ledARGB > 0) {
                builder.setLights(ledARGB, ledOnMS, ledOffMS)
            }
            builder.setShowWhen(canShowWhen)
            if (contentInfo != null) {
                builder.setContentInfo(contentInfo)
            }
            // The alert behavior and summary flag only take effect inside a group, so they are
            // skipped when no group is given. Alert values 0, 1 and 2 are the all, summary and
            // children constants.
            if (group != null) {
                builder.setGroup(group)
                if (groupSummarryType == 0 || groupSummarryType == 1 || groupSummarryType == 2) {
                    builder.setGroupAlertBehavior(groupSummarryType)
                }
                builder.setGroupSummary(isGroupSummarry)
            }
            if (number > 0) {
                builder.setNumber(number)
            }
            builder.setOngoing(isOnGoing)
            builder.setUsesChronometer(chronometer)
            // A when of 0 or less keeps the builder's default timestamp.
            if (`when` > 0) {
                builder.setWhen(`when`)
            }
            if (sortKey != null) {
                builder.setSortKey(sortKey)
            }
            // The literal "default", in any letter case, keeps the channel or system vibration
            // instead of a custom pattern.
            if (vibratePattern != null && !vibratePattern.equals("default", true)) {
                builder.setVibrate(parseVibratePattern(vibratePattern))
            }
            return builder
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
            return null
        }
    }

    /**
     * Cancels with a null tag, which matches notifications posted by postNotification, since
     * notify(id, notification) also uses a null tag.
     */
    @JavascriptInterface
    fun cancelNotification(notificationId: Int) {
        val ctx = this.context ?: return
        try {
            NotificationManagerCompat.from(ctx).cancel(
                null,
                notificationId
            )
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
        }
    }

    /**
     * Delegates the reward display to BackendUtils with the activity; failures are logged only.
     */
    @JavascriptInterface
    fun showInternalRewardToast(amount: Long, title: String?, message: String?) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        try {
            BackendUtils.showActivityRewardToast(activity, amount, title, message)
        } catch (th: Throwable) {
            SdkLogger.logWarnException("Pokemon", th)
        }
    }

    /**
     * Runs only while usage-stats access is still missing. It starts watching the usage-stats app
     * op for this package with an OpChangedListener and sends a "watch started" event when a
     * backend is available. It also schedules a MainThreadAction with the same manager and
     * listener for 30000 ms later, then opens the usage-access settings screen. The listener gets
     * a PendingIntent that reopens this activity with source "usage_screen".
     */
    @JavascriptInterface
    fun showUsagePermissionScreen() {
        val activity = this.activity
        if (activity != null) {
            val contentAction = ProtectionCallback(2)
            val appContext = activity.applicationContext
            if (!DeviceUtils.hasUsageStatsAccess(appContext)) {
                var sdkBackend: SdkBackend? = null
                try {
                    // Failure to get the backend is tolerated; the listener then receives null and
                    // the start event is skipped.
                    val dependencies = PlaytimeManager.getBackend()
                    sdkBackend = SdkBackend.getInstance(dependencies)
                } catch (e: Exception) {
                    SdkLogger.logInfo("Playtime", "Unable to get EventManager: " + e.message)
                }
                val appOpsManager = appContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // getIntent returns the activity's own Intent object, so the "source" extra and
                // the flags also remain on the running activity's intent.
                val intent = activity.getIntent()
                intent.putExtra("source", "usage_screen")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls refresh the same
                // PendingIntent rather than creating new ones; FLAG_IMMUTABLE keeps its contents
                // fixed once it is handed to the listener.
                val pendingIntent = PendingIntent.getActivity(
                    appContext,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val onOpChangedListener: OpChangedListener = OpChangedListener(
                    contentAction, pendingIntent, sdkBackend, appContext, appOpsManager
                )
                appOpsManager.startWatchingMode(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    appContext.getPackageName(),
                    onOpChangedListener
                )
                if (sdkBackend != null) {
                    sdkBackend.sendEvent(
                        appContext,
                        AnalyticsEvent(
                            "usage_permission_callback_watch_started",
                            EventSource.USER
                        )
                    )
                }
                Handler(Looper.getMainLooper()).postDelayed(
                    MainThreadAction(0, appOpsManager, onOpChangedListener),
                    30000
                )
                val usageAccessIntent: Intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                // From API 29 a package URI can open this app's own entry in the usage-access list
                // instead of the full list.
                if (Build.VERSION.SDK_INT >= 29) {
                    usageAccessIntent.setData(Uri.fromParts("package", appContext.getPackageName(), null))
                }
                // Fallback chain: the package-specific screen, then the generic usage-access
                // screen, then the Settings SubSettings component, then the security settings
                // activity. Only the last attempt has no catch of its own, so its failure leaves
                // this bridge call with an exception.
                try {
                    activity.startActivity(usageAccessIntent)
                } catch (th: Throwable) {
                    try {
                        activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                        SdkLogger.logWarnWithCause(
                            "Playtime",
                            "Usage Permission Redirect Failed With PackageName",
                            th
                        )
                    } catch (th2: Throwable) {
                        val subSettingsIntent: Intent = Intent()
                        subSettingsIntent.setComponent(
                            ComponentName("com.android.settings", "com.android.settings.SubSettings")
                        )
                        try {
                            activity.startActivity(subSettingsIntent)
                        } catch (ex: Throwable) {
                            val securitySettingsIntent: Intent = Intent()

                            securitySettingsIntent.setComponent(
                                ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.Settings\$SecuritySettingsActivity"
                                )
                            )
                            activity.startActivity(securitySettingsIntent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stamps the click time, packs the activity and identifiers into ClickTrackingData and lets
     * BackendUtils perform the server-to-server click with that callback data. Any synchronous
     * exception is reported to the activity's failure handler with only the app id.
     */
    @JavascriptInterface
    fun trackS2SClick(clickUrl: String?, creativeSetUUID: String?, appId: String?) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        try {
            val clickTime = DeviceUtils.formatDate(System.currentTimeMillis())
            val trackingData = ClickTrackingData()
            trackingData.activity = activity
            trackingData.appId = appId
            trackingData.clickUrl = clickUrl
            trackingData.creativeSetUUID = creativeSetUUID
            BackendUtils.trackS2sClickWithCallback(activity, clickUrl, creativeSetUUID, clickTime, trackingData)
        } catch (e: Exception) {
            activity.onS2sClickFailed(null, appId, null, e)
        }
    }

    /**
     * Sends the view URL through the same server-to-server call used for clicks, but without
     * callback data. It then records a "campaign_s2s_view" event whose string data carries
     * ViewAppId. If anything throws, an error report tagged "s2s_tracking" with the URL, creative
     * set UUID, exception and device info is sent instead.
     */
    @JavascriptInterface
    fun trackS2SView(viewUrl: String?, creativeSetUUID: String?, viewAppId: String?) {
        val activity = this.activity
        if (activity == null) {
            return
        }
        try {
            val eventData = HashMap<String, String?>()
            eventData.put("ViewAppId", viewAppId)
            BackendUtils.trackS2sClick(
                activity,
                viewUrl,
                creativeSetUUID,
                DeviceUtils.formatDate(System.currentTimeMillis())
            )
            val event = AnalyticsEvent(
                "campaign_s2s_view",
                EventSource.USER,
                HashMap<String, Any?>(),
                eventData,
                null
            )
            activity.sdkBackend.sendEvent(activity, event)
        } catch (e: Exception) {
            val errorReport = ErrorReport("s2s_tracking")
            errorReport.message = "Error executing Tracking link from offerwall"
            errorReport.putExtra("s2sViewUrl", viewUrl)
            errorReport.putExtra("creativeSetUUID", creativeSetUUID)
            errorReport.throwable = e
            errorReport.addDeviceInfo()
            errorReport.send()
        }
    }

    /**
     * Returns the JVM's http.agent property, which can differ from the WebView's own user agent.
     */
    @JavascriptInterface
    fun getSystemUserAgent(): String? {
        return System.getProperty("http.agent")
    }

    /**
     * Returns the app icon as Base64-encoded PNG text, or "" on failure. A null or empty id means
     * this app. An id that is not installed falls back to this app's icon. Base64 flag 0 is
     * DEFAULT, which inserts line breaks into the output, and PNG ignores the quality value 100.
     */
    @JavascriptInterface
    fun getAppIcon(appID: String?): String {
        val ctx = this.context
        ctx ?: return ""
        return try {
            val packageName: String = if ((appID == null || appID.isEmpty())) ctx.packageName else appID
            val loadIcon: Drawable = try {
                ctx.packageManager.getApplicationIcon(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                try {
                    ctx.packageManager.getApplicationIcon(ctx.packageName)
                } catch (e1: PackageManager.NameNotFoundException) {
                    SdkLogger.logWarnException("PrivonorJSI", e)
                    return ""
                }
            }
            // The bitmap takes the drawable's intrinsic size. A drawable reporting -1 there makes
            // createBitmap throw, which the outer catch turns into "".
            val bitmap: Bitmap = Bitmap.createBitmap(
                loadIcon.intrinsicWidth,
                loadIcon.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            loadIcon.setBounds(0, 0, canvas.width, canvas.height)
            loadIcon.draw(canvas)
            val byteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
            ""
        }
    }

    /**
     * Finishes the activity, then tells the catalog listener "offerwall" was closed. The
     * closeReported flag on the activity limits that report to once per activity, but it is only
     * set when a listener exists, so a listener registered later could still be told.
     */
    @JavascriptInterface
    fun close() {
        val activity = this.activity
        if (activity != null) {
            activity.finish()
            if (activity.closeReported) {
                return
            }
            if (Playtime.getCatalogListener() != null) {
                activity.closeReported = true
                Playtime.getCatalogListener().onCatalogClosed("offerwall")
            }
        }
    }

    /**
     * Expects a JSON array of {PackageName, IconURL} objects and starts one AppDataFetchTask for
     * all valid pairs. Entries that cannot be read, or whose fields are null or undefined, are
     * skipped one by one. A repeated package keeps the last URL because the map is keyed by
     * package name. An unreadable array, or one with no valid pairs, starts nothing.
     */
    @JavascriptInterface
    fun downloadCampaignIcons(iconlist: String?) {
        SdkLogger.logInfo("PrivonorJSI", "Method downloadCampaignIcons is called for this campaign icon string: " + iconlist)
        if (DeviceUtils.isNullOrUndefined(iconlist)) {
            return
        }
        val ctx = this.context ?: return
        val appsDownloadList = HashMap<String, String>()
        try {
            val jsonArray = JSONArray(iconlist)
            val jsonArrayLength = jsonArray.length()
            for (i in 0..<jsonArrayLength) {
                try {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val packageName = jsonObject.getString("PackageName")
                    val iconUrl = jsonObject.getString("IconURL")
                    if (!(DeviceUtils.isNullOrUndefined(packageName) || DeviceUtils.isNullOrUndefined(iconUrl))) {
                        appsDownloadList.put(packageName, iconUrl)
                    }
                } catch (e: JSONException) {
                    Log.w("Playtime", "Could not parse campaign icon " + i, e)
                }
            }
        } catch (e2: JSONException) {
            Log.w("Playtime", "Could not parse campaign icons json array " + iconlist, e2)
            return
        }

        if (appsDownloadList.size > 0) {
            val appDataFetchTask = AppDataFetchTask(appsDownloadList)
            appDataFetchTask.execute(ctx)
            return
        }
    }

    /**
     * Runs after the property initializers, assigning the three values declared without
     * initializers above; the store falls back to the activity when no separate context was given.
     */
    init {
        this.contextRef = WeakReference<Context?>(context)
        this.activityRef = WeakReference(activity)
        this.prefs = PreferenceStore.getInstance(context ?: activity)
    }

    /**
     * Helpers that need no bridge instance state.
     */
    companion object {
        /**
         * Asks the registered error logger's recorder for its context first and returns that value
         * as is, even if it is null. BackendUtils.getEventContext is used only when no logger is
         * registered or when that lookup throws, for example when the listener is a different
         * type. A null ctx then makes the fallback throw too, which yields null.
         */
        fun getDataProvider(ctx: Context?): EventContext? {
            try {
                val errorLogger = SdkLogger.listener.get() as ErrorLogger?
                if (errorLogger != null) {
                    return errorLogger.getRecorder().sdkContext
                }
            } catch (th: Exception) {
                SdkLogger.logWarnWithCause("PrivonorJSI", "Problem while calling the SentryDataProvider.", th)
            }
            return try {
                BackendUtils.getEventContext(ctx!!)
            } catch (e2: Exception) {
                SdkLogger.logWarnWithCause("PrivonorJSI", "Problem while calling the fallbackGetSentryDataProvider.", e2)
                null
            }
        }

        /**
         * Copies extras from a JSON array of single-key objects onto the intent as strings. For
         * example, [{"screen":"rewards"},{"tab":2}] gives screen="rewards" and tab="2", since
         * getString converts numbers to text. Only the first key of each object is read.
         * Non-object elements and unreadable values are skipped one by one. An empty object makes
         * keys().next() throw, which the outer catch handles, ending the remaining extras.
         */
        fun putExtrasFromJson(json: String?, intent: Intent) {
            if (json == null) {
                return
            }
            try {
                var extraParams: JSONArray? = null
                try {
                    extraParams = JSONArray(json)
                } catch (e: JSONException) {
                    SdkLogger.logWarnWithCause("PrivonorJI", "Cannot add extras from JSON array $json", e)
                }

                if (extraParams != null) {
                    for (i in 0 until extraParams.length()) {
                        val extra: JSONObject
                        try {
                            extra = extraParams.getJSONObject(i)
                        } catch (e: JSONException) {
                            SdkLogger.logWarning("PrivonorJI", "Expected a JSON object at index $i in extras, got ${extraParams.opt(i)} instead")
                            continue
                        }

                        val extraName = extra.keys().next()

                        try {
                            intent.putExtra(extraName, extra.getString(extraName))
                        } catch (e: JSONException) {
                            SdkLogger.logWarning("PrivonorJI", "Could not read extra $i: $extra")
                        }
                    }
                }

            } catch (th: Throwable) {
                SdkLogger.logWarnException("Pokemon", th)
            }
        }

        /**
         * Turns a JSON array such as "[0,250,100,250]" into {0, 250, 100, 250}: a delay, then
         * alternating vibrate and pause durations in milliseconds. A null string, text that is not
         * an array, or any element that is not a number yields an empty array rather than a partly
         * filled one.
         */
        fun parseVibratePattern(json: String?): LongArray {
            if (json != null) {
                var jsonArray: JSONArray? = null
                try {
                    jsonArray = JSONArray(json)
                } catch (e: JSONException) {
                    SdkLogger.logWarnWithCause("PrivonorJI", "Cannot parse vibrate pattern as a JSON array: " + json, e)
                }

                if (jsonArray != null) {
                    val result = LongArray(jsonArray.length())

                    try {
                        for (i in 0 until jsonArray.length()) {
                            result[i] = jsonArray.getLong(i)
                        }

                        return result
                    } catch (e: JSONException) {
                        SdkLogger.logWarnWithCause("PrivonorJI", "Cannot parse JSON vibrate pattern $jsonArray", e)
                    }
                }
            }
            return LongArray(0)
        }
    }
}
