/*
 * Static helpers for a reward SDK that keeps partner apps, reward levels, app activity logs,
 * installed-app lists and partner icons in tables behind a content provider. Rows are read back
 * through cursor parsers and written through provider call() methods, each taking a bundle of
 * numbered sub-bundles. Reward levels are looked up per package, summed over level ranges and
 * matched against cumulative play seconds. Tracking starts only after stored preferences and
 * usage-stats access are checked, and then runs as WorkManager jobs. A preference-backed semaphore
 * guarded by LOCK lets one usage collection hold it for a minute. Further helpers verify and unzip
 * a bundle archive, guess the foreground app, show reward toasts and notifications, and post
 * click-tracking JSON.
 */
package app.playtime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bralalin.vstar.R
import io.privonor.sdk.internal.PrivonorActivity
import io.privonor.sdk.internal.DatabaseContentProvider
import io.privonor.sdk.internal.IdleDeviceWorker
import io.privonor.sdk.internal.TriggerWorker
import org.json.JSONException
import org.json.JSONObject
import tracking.ClickTrackingData
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object BackendUtils {
    /**
     * Monitor held by acquireSemaphore and releaseSemaphore so their read-then-write of the
     * semaphore preferences cannot interleave between threads of this process.
     */
    @JvmField
    val LOCK = Any()

    /**
     * Adds up the seconds column of every reward level up to and including level for one package.
     * For example, levels 1, 2 and 3 holding 60, 120 and 300 seconds with level = 2 give 180.
     * Returns -1 for a null package, a failed query or a cursor without a row.
     */
    @JvmStatic
    fun sumRewardSeconds(context: Context, level: Int, packageName: String?): Long {
        if (packageName == null) return -1
        var cursor: Cursor? = null
        try {
            val uri = DatabaseContentProvider.buildUri(context, "RewardLevel")
            cursor = context.contentResolver.query(
                uri,
                arrayOf("SUM(seconds)"),
                "package_name = ? AND level <= " + level,
                arrayOf(packageName),
                null
            )
            // The aggregate query yields a single row, so only the first row is read.
            if (cursor != null && cursor.moveToNext()) {
                val sum = cursor.getLong(0)
                return sum
            }
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        } finally {
            cursor?.close()
        }
        return -1
    }

    /**
     * Adds up the value column for levels strictly above minLevel and up to maxLevel inclusive.
     * For example, minLevel 2 and maxLevel 5 sum levels 3, 4 and 5. Unlike sumRewardSeconds, this
     * returns 0 rather than -1 for a null package or a failure.
     */
    @JvmStatic
    fun sumRewardValueBetween(
        context: Context,
        minLevel: Int,
        maxLevel: Int,
        packageName: String?
    ): Long {
        if (packageName == null) return 0
        var cursor: Cursor? = null
        try {
            val uri = DatabaseContentProvider.buildUri(context, "RewardLevel")
            cursor = context.contentResolver.query(
                uri,
                arrayOf("SUM(value)"),
                "package_name = ? AND level > " + minLevel + " AND level <= " + maxLevel,
                arrayOf(packageName),
                null
            )
            if (cursor != null && cursor.moveToNext()) {
                val sum = cursor.getLong(0)
                return sum
            }
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        } finally {
            cursor?.close()
        }
        return 0
    }

    /**
     * Finds the highest reward level whose running total of seconds, counted from the lowest level
     * up, still fits within seconds. For example, levels 1, 2 and 3 of 60, 120 and 300 seconds
     * have cumulative totals of 60, 180 and 480, so seconds = 200 selects level 2 and seconds = 50
     * selects nothing and returns null.
     */
    @JvmStatic
    fun getRewardLevelForCumulativeSeconds(
        context: Context,
        packageName: String?,
        seconds: Long
    ): RewardConfig? {
        if (packageName == null) return null
        var cursor: Cursor? = null
        try {
            // The alias rlo is passed as part of the table name so the projection's correlated
            // subquery can refer to the outer row.
            val uri = DatabaseContentProvider.buildUri(context, "RewardLevel rlo")
            val projection = arrayOf(
                "rlo.*",
                "(SELECT SUM(rl.seconds) " +
                        "FROM RewardLevel rl " +
                        "WHERE rl.level <= rlo.level " +
                        "AND rl.package_name = rlo.package_name) " +
                        "AS cum_seconds"
            )
            // cum_seconds is the alias computed in the projection, and seconds is appended to the
            // SQL as a number.
            val selection = "rlo.package_name = ? AND cum_seconds <= " + seconds
            // The LIMIT rides inside the sort argument, so the descending order leaves only the
            // top qualifying level.
            val sort = "rlo.level DESC LIMIT 1"
            cursor =
                context.contentResolver.query(uri, projection, selection, arrayOf(packageName), sort)
            val rewards: List<RewardConfig> = parseRewardLevels(cursor)
            if (rewards.isEmpty()) return null
            val entry = rewards[0]
            return entry
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Returns the row holding the package's largest level number, found with a MAX subquery, or
     * null when the package has no levels or the query fails.
     */
    @JvmStatic
    fun getMaxRewardLevel(context: Context, packageName: String?): RewardConfig? {
        if (packageName == null) return null
        var cursor: Cursor? = null
        try {
            val uri = DatabaseContentProvider.buildUri(context, "RewardLevel rlo")
            val selection =
                "rlo.package_name = ? AND rlo.level = (SELECT MAX(level) FROM RewardLevel WHERE package_name = ?)"
            val sort = "rlo.level DESC LIMIT 1"
            cursor = context.contentResolver.query(
                uri,
                arrayOf("rlo.*"),
                selection,
                arrayOf(packageName, packageName),
                sort
            )
            val rewards: List<RewardConfig> = parseRewardLevels(cursor)
            if (rewards.isEmpty()) return null
            val entry = rewards[0]
            return entry
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Packs every entry into one bundle: "count" holds the size and each entry sits under its
     * index as a string. For example, three entries become "0", "1" and "2" with count 3. The
     * whole batch goes to the provider's insert_reward_level method in a single call. An empty
     * list makes no call.
     */
    @JvmStatic
    fun insertRewardLevels(context: Context, rewardEntries: List<RewardConfig>) {
        if (rewardEntries.isEmpty()) return
        val size = rewardEntries.size
        try {
            val uri = DatabaseContentProvider.buildUri(context, "RewardLevel")
            val bundle = Bundle(size)
            bundle.putInt("count", size)
            var index = 0
            val entries = rewardEntries.iterator()
            while (entries.hasNext()) {
                val entry = entries.next()
                val entryBundle = entry.toBundle()
                bundle.putBundle(index++.toString(), entryBundle)
            }
            context.contentResolver.call(uri, "insert_reward_level", "RewardLevel", bundle)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Removes the package's levels strictly above level and keeps level itself. A null package or
     * a failure leaves the table untouched.
     */
    @JvmStatic
    fun deleteRewardLevelsAbove(context: Context, level: Int, packageName: String?) {
        if (packageName == null) return
        try {
            val uri = DatabaseContentProvider.buildUri(context, "RewardLevel")
            val selection = "package_name = ? AND level > " + level
            context.contentResolver.delete(uri, selection, arrayOf(packageName))
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Turns each cursor row into a RewardConfig in cursor order. Every column must be present,
     * otherwise getColumnIndexOrThrow throws before any row is read; the callers catch that. A
     * null cursor gives an empty list.
     */
    @JvmStatic
    fun parseRewardLevels(cursor: Cursor?): List<RewardConfig> {
        if (cursor == null) return listOf()
        val rewards: MutableList<RewardConfig> = ArrayList()
        val levelCol = cursor.getColumnIndexOrThrow("level")
        val packageCol = cursor.getColumnIndexOrThrow("package_name")
        val secondsCol = cursor.getColumnIndexOrThrow("seconds")
        val valueCol = cursor.getColumnIndexOrThrow("value")
        val currencyCol = cursor.getColumnIndexOrThrow("currency")
        while (cursor.moveToNext()) {
            val reward = RewardConfig()
            reward.level = cursor.getInt(levelCol)
            reward.packageName = cursor.getString(packageCol)
            reward.seconds = cursor.getLong(secondsCol)
            reward.value = cursor.getLong(valueCol)
            reward.currency = cursor.getString(currencyCol)
            rewards.add(reward)
        }
        return rewards
    }

    /**
     * Looks up one partner app by package name. Failures are sent as an ErrorReport rather than
     * only logged. Returns null for a null package, a missing resolver, no matching row or an
     * exception.
     */
    @JvmStatic
    fun getPartnerApp(context: Context, packageName: String?): PartnerApp? {
        var cursor: Cursor? = null
        if (packageName != null) {
            try {
                val contentResolver = context.contentResolver
                if (contentResolver == null) {
                    val event = ErrorReport("Device-Database")
                    event.message = "Content resolver is not available"
                    event.putExtra("packageName", packageName)
                    event.send()
                    return null
                }

                val uri = DatabaseContentProvider.buildUri(context, "PartnerApp")
                cursor = contentResolver.query(
                    uri,
                    null,
                    "package_name = ?",
                    arrayOf(packageName),
                    null
                )
                val partnerApps: Map<String, PartnerApp> = getPartnerAppsFromCursor(cursor)
                // The map is keyed by package name and the query filters on one package, so the
                // loop returns on its first pass when any row matched.
                for (partnerApp in partnerApps.values) {
                    return partnerApp
                }
                return null
            } catch (e: Exception) {
                val event = ErrorReport("Device-Database")
                event.message = "Unable to retrieve partnerApp"
                event.putExtra("packageName", packageName)
                event.throwable = e
                event.send()
            } finally {
                cursor?.close()
            }
        }
        return null
    }

    /**
     * Returns installed partner apps whose campaign_type is either of the two advance values,
     * keyed by package name, or an empty map on failure.
     */
    @JvmStatic
    fun getInstalledPirPartnerApps(context: Context): Map<String, PartnerApp> {
        var cursor: Cursor? = null
        try {
            val uri = DatabaseContentProvider.buildUri(context, "PartnerApp")
            val selection =
                "installed = 1" +
                        " AND (campaign_type = 'advance'" +
                        " OR campaign_type = 'advance_plus')"
            cursor = context.contentResolver.query(uri, null, selection, null, null)
            return getPartnerAppsFromCursor(cursor)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        } finally {
            cursor?.close()
        }
        return mapOf()
    }

    /**
     * Reads every PartnerApp row without a filter. An empty map means either an empty table or a
     * failed query.
     */
    @JvmStatic
    fun getAllPartnerApps(context: Context): Map<String, PartnerApp> {
        var cursor: Cursor? = null
        try {
            val uri = DatabaseContentProvider.buildUri(context, "PartnerApp")
            cursor = context.contentResolver.query(uri, null, null, null, null)
            return getPartnerAppsFromCursor(cursor)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        } finally {
            cursor?.close()
        }
        return mapOf()
    }

    /**
     * Uses the same numbered-bundle layout as insertRewardLevels. A missing app name is only
     * logged and the app is still written.
     */
    @JvmStatic
    fun insertPartnerApps(context: Context, partnerApps: Collection<PartnerApp>?) {
        if (partnerApps == null || partnerApps.isEmpty()) return
        val size = partnerApps.size
        try {
            val uri = DatabaseContentProvider.buildUri(context, "PartnerApp")
            val bundle = Bundle(size)
            bundle.putInt("count", size)
            var index = 0
            val partnerApps = partnerApps.iterator()
            while (partnerApps.hasNext()) {
                val partnerApp = partnerApps.next()
                if (partnerApp.appName == null) {
                    SdkLogger.logWarnWithCause(
                        "Playtime", "Partner App name is null. This is used in user notification.",
                        Exception("Partner App name is null")
                    )
                }
                val pBundle = partnerApp.toBundle()
                bundle.putBundle(index++.toString(), pBundle)
            }
            context.contentResolver.call(uri, "insert_partner_app", "PartnerApp", bundle)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Sets hideEngagementNotif on the stored partner apps whose package is in packageNames and
     * writes back only those that changed. When nothing changes, the empty list makes
     * insertPartnerApps return without a provider call.
     */
    @JvmStatic
    fun markPartnerAppsRewarded(context: Context, packageNames: Set<*>) {
        val partnerApps = getAllPartnerApps(context)
        val toInsert: MutableList<PartnerApp> = ArrayList()
        for (partnerApp in partnerApps.values) {
            if (packageNames.contains(partnerApp.packageName) && !partnerApp.hideEngagementNotif) {
                partnerApp.hideEngagementNotif = true
                toInsert.add(partnerApp)
            }
        }
        insertPartnerApps(context, toInsert)
    }

    /**
     * Builds a map from package name to PartnerApp. If two rows share a package name, the later
     * row replaces the earlier one. Integer flag columns count as true only when they hold exactly
     * 1.
     */
    @JvmStatic
    fun getPartnerAppsFromCursor(cursor: Cursor?): Map<String, PartnerApp> {
        if (cursor == null) return mapOf()
        val partnerApps: MutableMap<String, PartnerApp> = HashMap(cursor.count)
        val packageNameIndex = cursor.getColumnIndexOrThrow("package_name")
        val installClickedIndex = cursor.getColumnIndexOrThrow("install_clicked")
        val appInstalledIndex = cursor.getColumnIndexOrThrow("installed")
        val clickUUIDIndex = cursor.getColumnIndexOrThrow("click_uuid")
        val viewUUIDIndex = cursor.getColumnIndexOrThrow("view_uuid")
        val creativeSetUUIDIndex =
            cursor.getColumnIndexOrThrow("creative_set_uuid")
        val targetingGroupUUIDIndex =
            cursor.getColumnIndexOrThrow("targeting_group_uuid")
        val clickUrlIndex = cursor.getColumnIndexOrThrow("click_url")
        val viewUrlIndex = cursor.getColumnIndexOrThrow("view_url")
        val campaignUUIDIndex = cursor.getColumnIndexOrThrow("campaign_uuid")
        val usageIndex = cursor.getColumnIndexOrThrow("usage")
        val lastRewardTimeIndex = cursor.getColumnIndexOrThrow("last_reward_time")
        val appNameIndex = cursor.getColumnIndexOrThrow("app_name")
        val installedAtIndex = cursor.getColumnIndexOrThrow("installed_at")
        val postInstallRewardIndex =
            cursor.getColumnIndexOrThrow("post_install_reward_coins")
        val hideEngagementNotifIndex =
            cursor.getColumnIndexOrThrow("hide_engagement_notif")
        val campaignTypeIndex = cursor.getColumnIndexOrThrow("campaign_type")
        while (cursor.moveToNext()) {
            val app = PartnerApp()
            app.packageName = cursor.getString(packageNameIndex)
            app.installClicked = cursor.getLong(installClickedIndex)
            app.installed = cursor.getInt(appInstalledIndex) == 1
            app.clickUuid = cursor.getString(clickUUIDIndex)
            app.viewUuid = cursor.getString(viewUUIDIndex)
            app.creativeSetUuid = cursor.getString(creativeSetUUIDIndex)
            app.targetingGroupUuid = cursor.getString(targetingGroupUUIDIndex)
            app.clickUrl = cursor.getString(clickUrlIndex)
            app.viewUrl = cursor.getString(viewUrlIndex)
            app.campaignUuid = cursor.getString(campaignUUIDIndex)
            app.usage = cursor.getLong(usageIndex)
            app.lastRewardTime = cursor.getLong(lastRewardTimeIndex)
            app.appName = cursor.getString(appNameIndex)
            if (app.appName == null) {
                SdkLogger.logWarnWithCause(
                    "Playtime", "Partner App name is null (" + app.packageName + "). This is used in user notification.",
                    Exception("Partner App name is null")
                )
            }
            app.installedAt = cursor.getLong(installedAtIndex)
            app.postInstallRewardCoins = cursor.getInt(postInstallRewardIndex)
            app.hideEngagementNotif = cursor.getInt(hideEngagementNotifIndex) == 1
            var type = cursor.getString(campaignTypeIndex)
            // an empty campaign type falls back to "offerwall"
            if (TextUtils.isEmpty(type)) {
                type = "offerwall"
                if (TextUtils.isEmpty("offerwall")) {
                    type = null
                }
            }
            app.campaignType = type
            partnerApps[app.packageName] = app
        }
        return partnerApps
    }

    /**
     * Decides whether usage tracking may run and, if so, enqueues the trigger worker. Each
     * preference read falls back to its default when the stored value has another type and a
     * ClassCastException is thrown. Any other exception is logged and reported, and no worker is
     * queued.
     */
    @JvmStatic
    fun startAppActivityTracking(context: Context) {
        try {
            SdkLogger.logInfo("Playtime", "Starting AppTracker")
            val preferenceStore = PreferenceStore.factory.getInstance(context)
            var mode = 0
            try {
                mode = preferenceStore.getPreferences().getInt("m", 0)
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
            val ow = mode == 1
            var termsOfServiceAccepted = false
            try {
                termsOfServiceAccepted = preferenceStore.getPreferences().getBoolean("i", false)
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
            val usageStatsAllowed = DeviceUtils.hasUsageStatsAccess(context)
            var pirEnabled = false
            try {
                pirEnabled = preferenceStore.getPreferences().getBoolean("bl", false)
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
            var pirCampaignsInstalled = false
            // Installed campaigns are only looked up when the "bl" flag is set; otherwise they
            // count as absent.
            if (pirEnabled) {
                val pirPartnerApps = getInstalledPirPartnerApps(context)
                pirCampaignsInstalled = pirPartnerApps.isNotEmpty()
            }
            // When mode "m" equals 1, nothing is started and nothing is logged.
            if (ow) {
                return
            }
            // Tracking needs accepted terms plus either usage-stats access or at least one
            // installed campaign of the advance types.
            if (!termsOfServiceAccepted || (!usageStatsAllowed && !pirCampaignsInstalled)) {
                SdkLogger.logWarning(
                    "Playtime",
                    "Called startAppActivityTracking, but TOS = " + termsOfServiceAccepted + ", usage tracking allowed = " + usageStatsAllowed
                )
                return
            }
            startTriggerWorker(context)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
            val event = ErrorReport("usage-collection")
            event.message = "Exception in startAppActivityTracking"
            event.throwable = e
            event.send()
        }
    }

    /**
     * Guesses the app in front from the last four hours of usage data. It starts from the package
     * with the latest lastTimeUsed, then looks for the last ACTIVITY_RESUMED event among usage
     * events. Returns null without the usage service, without stats rows, or when no resume event
     * turns up.
     */
    @JvmStatic
    fun getForegroundPackage(context: Context): String? {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
        if (usageStatsManager == null) return null
        val endTime = System.currentTimeMillis()
        val startTime = endTime - 1000 * 60 * 60 * 4
        val usageStatsRows = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            startTime,
            endTime
        )
        if (usageStatsRows == null || usageStatsRows.isEmpty()) return null
        // Sorts descending by lastTimeUsed so index 0 is the most recently used package.
        Collections.sort(usageStatsRows) { lhs: UsageStats, rhs: UsageStats ->
            java.lang.Long.compare(rhs.lastTimeUsed, lhs.lastTimeUsed)
        }
        val foregroundPackage = usageStatsRows[0].packageName
        val duration = 1000 * 60 * 15
        var lastDuration = 1L
        var next = lastDuration * duration
        var lastForegroundEvent: UsageEvents.Event? = null
        var lastEvent: UsageEvents.Event? = null
        // look back in 15 minute windows until a foreground event is found
        while (next <= 16 * duration /*4 hours*/) {
            // Windows run backwards without overlap. Pass 1 covers the last 15 minutes, pass 2
            // covers 30 to 15 minutes ago, and so on up to pass 16, which ends four hours back.
            val statsEvents = usageStatsManager.queryEvents(endTime - next, endTime - (lastDuration - 1) * duration)
            // Both trackers are reset each pass, so only events from the window that ends the
            // search are compared.
            lastForegroundEvent = null
            lastEvent = null
            while (statsEvents.hasNextEvent()) {
                val event = UsageEvents.Event()
                statsEvents.getNextEvent(event)
                if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    // Keeps overwriting, so the event left is the last resume event this window
                    // delivered.
                    lastForegroundEvent = event
                }
                if (event.packageName == foregroundPackage) {
                    // Keeps the last event of any type for the stats-based package in the same
                    // window.
                    lastEvent = event
                }
            }
            if (lastForegroundEvent != null) break
            lastDuration++
            next = lastDuration * duration
        }
        if (lastForegroundEvent == null) return null
        val lastForegroundPackage = lastForegroundEvent.packageName
        // A disagreement is resolved in favour of the resumed package when its resume is newer
        // than the stats timestamp, or when the stats package's own last event was not a resume.
        if (lastForegroundPackage != foregroundPackage) {
            if (lastForegroundEvent.timeStamp > usageStatsRows[0].lastTimeUsed) {
                return lastForegroundPackage
            }
            if (lastEvent != null && lastEvent.eventType != UsageEvents.Event.ACTIVITY_RESUMED) {
                return lastForegroundPackage
            }
        }
        return foregroundPackage
    }

    /**
     * Asks the backend for PIR rewards at most once a minute. It skips when "bl" is off, when "w"
     * is set, or when no advance-type campaign is installed. For example, a last check stored
     * under "bn" at T allows the next fetch only once now is past T + 60000 ms. The stored time is
     * written only after fetchPirRewards returns, so a thrown exception leaves it unchanged and
     * the next call tries again.
     */
    @JvmStatic
    fun checkPirProgress(context: Context) {
        val now = System.currentTimeMillis()
        try {
            val preferenceStore = PreferenceStore.factory.getInstance(context)
            val pirEnabled = preferenceStore.getValue(
                "bl",
                Boolean::class.javaObjectType,
                false
            ) as Boolean
            if (!pirEnabled) {
                SdkLogger.logInfo("Playtime", "Skipping PIR Progress Check, PIR Disabled for SDK")
                return
            }
            val notExitablePirPartnerApps = preferenceStore.getValue(
                "w",
                Boolean::class.javaObjectType,
                false
            ) as Boolean
            if (notExitablePirPartnerApps) {
                SdkLogger.logInfo("Playtime", "Skipping PIR Progress Check, SDK is disabled")
                return
            }
            val installedPirPartnerApps = getInstalledPirPartnerApps(context)
            if (installedPirPartnerApps.isEmpty()) {
                SdkLogger.logInfo(
                    "Playtime",
                    "Skipping PIR Progress Check, No PIR campaigns installed"
                )
                return
            }
            val lastPirCheckTime = preferenceStore.getValue(
                "bn",
                Long::class.javaObjectType,
                0L
            ) as Long
            val nextPirRewardCheckTime = lastPirCheckTime + 1000 * 60 // 1 minute
            if (nextPirRewardCheckTime < now) {
                val backend = PlaytimeManager.getBackend()
                backend.fetchPirRewards(context)
                preferenceStore.putValue(now, "bn")
            } else {
                SdkLogger.logInfo(
                    "Playtime",
                    "Skipping PIR Progress Check, we've checked too recently. Next at " + DeviceUtils.formatDate(
                        nextPirRewardCheckTime
                    )
                )
            }
        } catch (e: Exception) {
            SdkLogger.logWarnWithCause("Playtime", "Exception while checking PIR progress", e)
        }
    }

    /**
     * Enqueues TriggerWorker as unique work named RUN_TRIGGER with ExistingWorkPolicy.KEEP, so a
     * request still pending or running keeps its place and the new one is dropped. The request
     * starts after 5 seconds and retries with exponential backoff from 10 seconds. Calls from any
     * process but the main one do nothing.
     */
    @JvmStatic
    fun startTriggerWorker(context: Context) {
        SdkLogger.logInfo("Playtime", "running trigger worker")
        if (!ProcessInfo.isMainProcess()) {
            SdkLogger.logDebug("Playtime", "WorkManager can only be triggered on main process")
            return
        }
        try {
            val triggerWorkRequestBuilder = OneTimeWorkRequest.Builder(TriggerWorker::class.java)
            triggerWorkRequestBuilder.addTag("TriggerWorker")
            triggerWorkRequestBuilder.setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10_000L,
                TimeUnit.MILLISECONDS
            )

            triggerWorkRequestBuilder.setInitialDelay(5L, TimeUnit.SECONDS)

            val throttledWorkRequest = triggerWorkRequestBuilder.build()
            val workManager = WorkManager.getInstance(context)

            workManager.enqueueUniqueWork(
                "RUN_TRIGGER",
                ExistingWorkPolicy.KEEP,
                throttledWorkRequest
            )
        } catch (e: Exception) {
            SdkLogger.logErrorThrowable("Playtime", "Unable to startTriggerWorker", e)
        }
    }

    /**
     * Enqueues IdleDeviceWorker as unique work after a one-minute delay, with exponential backoff
     * starting at 30 seconds, and only from the main process.
     */
    @JvmStatic
    fun startIdleDeviceWorker(context: Context, existingWorkPolicy: Int) {
        if (!ProcessInfo.isMainProcess()) {
            SdkLogger.logDebug("Playtime", "WorkManager can only be triggered on main process")
            return
        }
        try {
            val idleWorkRequestBuilder = OneTimeWorkRequest.Builder(IdleDeviceWorker::class.java)
            idleWorkRequestBuilder.setInitialDelay(1L, TimeUnit.MINUTES)
            idleWorkRequestBuilder.addTag("IdleDeviceWorker")
            idleWorkRequestBuilder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
            val idleWorkRequest = idleWorkRequestBuilder.build()
            val workManager = WorkManager.getInstance(context)
            // The policy comes as its ordinal plus one, as R8 stored the enum.
            workManager.enqueueUniqueWork(
                "IdleDeviceWorker",
                ExistingWorkPolicy.values()[existingWorkPolicy - 1],
                idleWorkRequest
            )
        } catch (e: Exception) {
            SdkLogger.logErrorThrowable("Playtime", "Unable to startIdleDeviceWorker", e)
        }
    }

    /**
     * Checks the downloaded archive against an expected SHA-256 hex string and then unpacks it
     * into the bundle directory. The destination is canonicalised first because extractZipEntry
     * compares each entry's canonical path against it. A checksum or I/O failure is thrown as
     * HttpException with its own code. The version under "n" is stored only after every entry has
     * been extracted, so a failed unzip leaves the previous version recorded.
     */
    @JvmStatic
    fun installBundle(context: Context, version: Int, sha256ToCheck: String) {
        val appContext = context.applicationContext
        val destinationPath: String
        try {
            val bundleDirectory = File(getBundleDirectory(appContext)).canonicalPath
            destinationPath = bundleDirectory
        } catch (e: IOException) {
            SdkLogger.logErrorThrowable("PrivonorBackend", "Could not get canonical path of Util.JSBundle.getDirectory(context)", e)
            return
        }
        val bundleFile = File(destinationPath, "ow.zip")
        val sha256: ByteArray?
        try {
            // computeFileSha256 returns null on a read error, and bytesToHex turns null into an
            // empty string, so that case also ends in the mismatch branch unless the expected
            // value is itself empty.
            sha256 = computeFileSha256(bundleFile)
        } catch (ex: NoSuchAlgorithmException) {
            SdkLogger.logError("PrivonorBackend", "Could not calculate checksum")
            throw HttpException(808, ex)
        }
        val sha256String = bytesToHex(sha256)
        // The comparison is exact and case-sensitive, and bytesToHex always produces lowercase
        // digits.
        if (sha256String != sha256ToCheck) {
            SdkLogger.logError(
                "PrivonorBackend",
                "Checksums do not match: expected ${sha256ToCheck}, but got ${sha256String}"
            )
            throw HttpException(803, "checksums do not match")
        }
        val buffer = ByteArray(1024)
        var zipInputStream: ZipInputStream? = null
        try {
            SdkLogger.logDebug("PrivonorBackend", "Attempting to unzip the bundle now to $destinationPath")
            zipInputStream = ZipInputStream(FileInputStream(bundleFile))
            var zipEntry: ZipEntry?
            zipEntry = zipInputStream.nextEntry
            while (zipEntry != null) {
                SdkLogger.logDebug("PrivonorBackend", "Unzipping entry $zipEntry")
                extractZipEntry(destinationPath, buffer, zipInputStream, zipEntry)
                zipEntry = zipInputStream.nextEntry
            }
            // update bundle version
            val preferences =
                PreferenceStore.factory.getInstance(appContext)
            preferences.putValue(version, "n")
            // The archive is removed only after a successful unzip; after a failure it stays in
            // place for inspection or another attempt.
            val deleteSuccess = bundleFile.delete()
            SdkLogger.logDebug("PrivonorBackend", "unzipBundle: cleanup/file deletion done?: $deleteSuccess")
            SdkLogger.logDebug("PrivonorBackend", "Successfully unzipped the bundle")
        } catch (ioe: IOException) {
            throw HttpException(809, ioe)
        } finally {
            if (zipInputStream != null) {
                DeviceUtils.closeQuietly(zipInputStream)
            }
        }
    }

    /**
     * Writes one zip entry below destinationPath, which must already be canonical. An entry whose
     * canonical path does not start with destinationPath is skipped. Files are deleted and
     * recreated, then filled from the stream in buffer-sized chunks. Directories are made with
     * mkdir, so the parent must already exist. The current entry is always closed in finally, so
     * the caller's nextEntry continues correctly even for skipped entries.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun extractZipEntry(
        destinationPath: String, buffer: ByteArray, zipInputStream: ZipInputStream,
        zipEntry: ZipEntry
    ) {
        val fileToWrite = File(destinationPath, zipEntry.name)
        var fileOutputStream: FileOutputStream? = null
        try {
            val canonicalPath = fileToWrite.canonicalPath
            if (!canonicalPath.startsWith(destinationPath)) {
                SdkLogger.logDebug("PrivonorBackend",
                    "Zip entry $zipEntry would not be extracted inside the bundle directory, " +
                            "thus skipping it (bundleDirectory = $destinationPath, " +
                            "canonicalPath = $canonicalPath)."
                )
                return
            }
            if (!zipEntry.isDirectory) {
                SdkLogger.logDebug("PrivonorBackend", "Recreating file $fileToWrite")
                val deleteSuccess = fileToWrite.delete()
                val createSuccess = fileToWrite.createNewFile()
                SdkLogger.logDebug("PrivonorBackend", "unzipBundle: file deleted: $deleteSuccess")
                SdkLogger.logDebug("PrivonorBackend", "unzipBundle: file created: $createSuccess")
                fileOutputStream = FileOutputStream(fileToWrite)
                var read: Int
                // read returns -1 at the end of the current entry, not of the whole archive.
                while (zipInputStream.read(buffer).also { read = it } != -1) {
                    fileOutputStream.write(buffer, 0, read)
                }
                SdkLogger.logDebug("PrivonorBackend", "Unzipped entry $zipEntry")
            } else {
                // If the zip entry is a directory, we just need to create it
                SdkLogger.logDebug("PrivonorBackend", "Creating directory $fileToWrite")
                val mkdirsSuccess = fileToWrite.mkdir()
                SdkLogger.logDebug("PrivonorBackend", "unzipBundle: is directory created: $mkdirsSuccess")
            }
        } catch (se: SecurityException) {
            SdkLogger.logWarnWithCause("PrivonorBackend",
                "Could not get canonical path for $fileToWrite (bundleDirectory = $destinationPath, " +
                        "zipEntry.getName() = ${zipEntry.name})", se
            )
        } finally {
            zipInputStream.closeEntry()
            if (fileOutputStream != null) {
                DeviceUtils.closeQuietly(fileOutputStream)
            }
        }
    }

    /**
     * Shows a reward notice for a partner app. When the target SDK is above 29 it posts a
     * notification with reward -1, which makes showRewardNotification choose the PIR text or the
     * general text. Otherwise it shows a custom toast with both app icons.
     */
    @JvmStatic
    fun showPartnerRewardToast(
        context: Context,
        packageName: String?,
        rewardProgress: RewardProgress
    ) {
        try {
            val appInfo: PartnerApp? = BackendUtils.getPartnerApp(context, packageName)
            if (appInfo == null || appInfo.packageName == null) {
                SdkLogger.logWarning(
                    "Playtime",
                    "Could not retrieve partner app for reward toast: " + packageName
                )
                return
            }
            if (DeviceUtils.isTargetSdkAbove29(context)) {
                if (appInfo.packageName == null) return
                showRewardNotification(-1L, null, appInfo, rewardProgress, context, "advance")
            } else {
                showRewardToastWithIcons(context, appInfo.packageName, rewardProgress)
            }
        } catch (e: Exception) {
            SdkLogger.logWarnWithCause("Playtime", "Exception while displaying reward toast", e)
        }
    }

    /**
     * Builds a toast showing the publisher and partner icons as circles, the amount prefixed with
     * "+", and the currency. When "config_BestPlayOfferwall" is "allow", or either icon cannot be
     * loaded, nothing is shown.
     */
    @JvmStatic
    fun showRewardToastWithIcons(context: Context, packageName: String?, rewardProgress: RewardProgress) {
        val factory = PreferenceStore.factory
        if ("allow" == factory.getInstance(context).getValue(
                "config_BestPlayOfferwall",
                String::class.java,
                ""
            )
        ) {

            return
        }
        if ("allow" == factory.getInstance(context).getValue(
                "config_BestPlayOfferwall",
                String::class.java,
                ""
            )
        ) {

            return
        }
        try {
            val partnerAppIcon = getPackageIcon(context, packageName)
            val publisherAppIcon = getPackageIcon(context, context.getPackageName())
            if (partnerAppIcon == null || publisherAppIcon == null) {
                return
            }
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.privonor_sdk_reward_toast, null)
            try {
                // Tints the inflated layout's background white with SRC_ATOP; a failure only logs
                // and the toast still shows.
                val background = view.background
                val hexColor = "#FFFFFF"
                val color = Color.parseColor(hexColor)
                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                SdkLogger.logWarnWithCause("Toaster", "Could not parse color #FFFFFF", e)
            }
            val publisherIconView = view.findViewById<ImageView>(R.id.publisher_icon_view)!!
            val publisherDrawable = RoundedBitmapDrawableFactory.create(context.resources, publisherAppIcon)
            publisherDrawable.isCircular = true
            publisherIconView.setImageDrawable(publisherDrawable)
            val partnerIconView = view.findViewById<ImageView>(R.id.partner_icon_view)!!
            val partnerDrawable = RoundedBitmapDrawableFactory.create(context.resources, partnerAppIcon)
            partnerDrawable.isCircular = true
            partnerIconView.setImageDrawable(partnerDrawable)
            val rewardAmountView = view.findViewById<TextView>(R.id.reward_amount_view)!!
            Locale.getDefault()
            rewardAmountView.text = "+" + rewardProgress.rewardAmount
            view.findViewById<TextView>(R.id.currency_view)!!.text = rewardProgress.currency
            showToastView(context, view)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * On API 26 and above, registers the SDK channel with a localised name and description; on
     * older versions nothing happens. showRewardNotification calls this before every notification
     * it posts.
     */
    @JvmStatic
    fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: String = context.getString(R.string.privonor_sdk_channel_default_name)
            val description = context.getString(R.string.privonor_sdk_channel_default_description)
            val channel: NotificationChannel = NotificationChannelHelper.createPlaytimeChannel(name)
            channel.description = description
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Posts a short-lived notification for one partner app. The text is chosen in order: the push
     * message, then the PIR text when postInstallRewardCoins > 0, then a per-minute plural, then a
     * general line. Tag and id both come from the package name, so a newer notification for the
     * same package replaces the older one.
     */
    @JvmStatic
    fun showRewardNotification(reward: Long, pushMessage: PushMessage?, appInfo: PartnerApp, rewardProgress: RewardProgress, context: Context, campaignType: String?) {
        try {
            createNotificationChannel(context)
            val builder = NotificationCompat.Builder(context, "playtime_default")
            // Derives whole minutes with a floor of 1. For example, reward 150 gives 2, reward 30
            // gives 1, and reward -1 also gives 1.
            val minutes = if (reward / 60 > 0) (reward / 60).toInt() else 1
            var message: String? = ""
            if (pushMessage != null) {
                message = pushMessage.message
            } else if (appInfo.postInstallRewardCoins > 0) { // show pir progress push
                message = context.resources.getString(R.string.pir_reward_notification_text)
            } else if (reward > 0 && minutes < 60) {
                if (reward > 0) {
                    message = context.resources.getQuantityString(
                        R.plurals.fg_notification_2_text_with_time,
                        minutes,
                        rewardProgress.currency,
                        minutes
                    )
                }
            } else {
                message = context.resources.getString(
                    R.string.fg_notification_2_text_more_general,
                    rewardProgress.currency
                )
            }
            builder.setContentText(message)
            builder.setTicker(message)
            // A push message's title wins; otherwise campaign type "offerwall" selects the
            // offerwall title and any other type the regular title.
            val title: String? = if (pushMessage != null) pushMessage.title else if (campaignType == "offerwall") rewardProgress.getOfferwallTitle(context) else rewardProgress.getTitle(context)
            builder.setContentTitle(title)
            builder.setSmallIcon(R.drawable.privonor_sdk_notification_logo)
            val appIcon: Bitmap? = getPackageIcon(context, appInfo.packageName)
            var bitmap = appIcon
            // Falls back to the publisher's own icon when the partner icon cannot be found in the
            // package manager or the icon table.
            if (appIcon == null) {
                bitmap = getPackageIcon(context, context.packageName)
            }
            if (bitmap != null) {
                // The rounded drawable is not a BitmapDrawable, so drawableToBitmap renders it
                // onto a new bitmap at its intrinsic size to keep the circular crop.
                val drawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
                drawable.isCircular = true
                val scaledBitmap: Bitmap = drawableToBitmap(drawable)
                builder.setLargeIcon(scaledBitmap)
            }
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
            val timeMs = 5 * 1000L
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            // Together with auto-cancel, the notification disappears on tap or after 5000 ms.
            builder.setTimeoutAfter(timeMs)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.notify(appInfo.packageName, 84751 + appInfo.packageName.hashCode(), builder.build())
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Shows a toast with the publisher's circular icon and the amount formatted as "+%d" in the
     * default locale. The optional backgroundColor must be a string Color.parseColor accepts; a
     * bad value only logs and keeps the default background. Nothing is shown under the "allow"
     * setting or without an icon. Any Throwable is caught.
     */
    @JvmStatic
    fun showActivityRewardToast(
        privonorActivity: PrivonorActivity,
        amount: Long,
        currency: String?,
        backgroundColor: String?
    ) {
        if ("allow" == PreferenceStore.factory.getInstance(privonorActivity).getValue(
                "config_BestPlayOfferwall",
                String::class.java,
                ""
            )
        ) {

            return
        }
        try {
            val icon = getPackageIcon(privonorActivity, privonorActivity.packageName)
            if (icon != null) {
                val logo = RoundedBitmapDrawableFactory.create(privonorActivity.resources, icon)
                logo.isCircular = true
                val view: View =
                    LayoutInflater.from(privonorActivity).inflate(R.layout.privonor_sdk_internal_reward_toast, null)
                if (backgroundColor != null) {
                    try {
                        val background = view.background
                        val hexColor = backgroundColor
                        val color = Color.parseColor(hexColor)
                        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    } catch (e: Exception) {
                        SdkLogger.logWarnWithCause("Toaster", "Could not parse color $backgroundColor", e)
                    }
                }
                view.findViewById<ImageView>(R.id.publisher_icon_view)!!.setImageDrawable(logo)
                view.findViewById<TextView>(R.id.reward_amount_view)!!.text =
                    String.format(Locale.getDefault(), "+%d", amount)
                view.findViewById<TextView>(R.id.currency_view)!!.text = currency
                showToastView(privonorActivity, view)
            }
        } catch (t: Throwable) {
            SdkLogger.logWarnException("Pokemon", t)
        }
    }

    /**
     * Last gate shared by both toast builders: the "allow" setting suppresses the toast even when
     * a caller skipped its own check. The toast is created and shown inside a post to the main
     * looper, so callers on worker threads can use it.
     */
    @JvmStatic
    fun showToastView(context: Context, view: View) {
        val pref = PreferenceStore.factory.getInstance(context).getValue(
            "config_BestPlayOfferwall",
            String::class.java,
            ""
        )
        if ("allow" == pref) {
            return
        }
        Handler(context.getMainLooper()).post {
            val toast = Toast(context)
            toast.duration = Toast.LENGTH_LONG
            toast.view = view
            toast.show()
        }
    }

    /**
     * Sends a JSON body with CreativeSetUUID and Timestamp to the given click URL through the
     * shared backend, with an SdkBackend built on the activity as the callback. An empty or null
     * URL is reported as an ErrorReport with device info, and nothing is sent.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun trackS2sClick(
        privonorActivity: PrivonorActivity,
        url: String?,
        creativeSetUuid: String?,
        timestamp: String?
    ) {
        //we fail fast
        if (TextUtils.isEmpty(url)) {
            val event = ErrorReport("s2s_tracking")
            event.message = "s2sClickUrl is missing"
            event.putExtra("creativeSetUUID", creativeSetUuid)
            event.addDeviceInfo()
            event.send()
            return
        }
        val callbackHandler = SdkBackend(privonorActivity)
        val backend: ApiBackend = PlaytimeManager.getBackend()
        val params = JSONObject()
        params.put("CreativeSetUUID", creativeSetUuid)
        params.put("Timestamp", timestamp)
        backend.postJson(privonorActivity, url!!, params, null, false, true, callbackHandler)
    }

    /**
     * Same request as trackS2sClick, but the response goes to a CallbackHandler that also carries
     * clickData and the creative set id.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun trackS2sClickWithCallback(
        privonorActivity: PrivonorActivity,
        url: String?,
        creativeSetUuid: String?,
        timestamp: String?,
        clickData: ClickTrackingData?
    ) {
        //we fail fast
        if (TextUtils.isEmpty(url)) {
            val event = ErrorReport("s2s_tracking")
            event.message = "s2sClickUrl is missing"
            event.putExtra("creativeSetUUID", creativeSetUuid)
            event.addDeviceInfo()
            event.send()
            return
        }
        val backend: ApiBackend = PlaytimeManager.getBackend()
        val params = JSONObject()
        params.put("CreativeSetUUID", creativeSetUuid)
        params.put("Timestamp", timestamp)
        backend.postJson(
            privonorActivity, url!!, params, null, false, true,
            CallbackHandler(
                privonorActivity,
                clickData,
                creativeSetUuid,
                3
            )
        )
    }

    /**
     * Opens url with ACTION_VIEW, limited to pkg when one is given. Returns false without starting
     * anything when no activity resolves, for example when pkg is not installed. NEW_TASK lets a
     * non-activity context start it.
     */
    @JvmStatic
    fun openUrlInPackage(context: Context, url: String?, pkg: String?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        )
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        return if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            true
        } else {
            false
        }
    }

    /**
     * Hashes the file in 8192-byte chunks. A missing path or a directory yields an empty array, an
     * I/O error yields null, and a missing SHA-256 algorithm propagates as
     * NoSuchAlgorithmException.
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun computeFileSha256(fp: File): ByteArray? {
        if (!fp.exists() || fp.isDirectory) {
            return ByteArray(0)
        }
        val md = MessageDigest.getInstance("SHA-256")
        var fis: InputStream? = null
        try {
            fis = FileInputStream(fp)
            val buf = ByteArray(8192)
            var n: Int
            while (fis.read(buf).also { n = it } > 0) {
                md.update(buf, 0, n)
            }
            val digest = md.digest()
            return digest
        } catch (e: IOException) {
            SdkLogger.logWarnException("Playtime", e)
            return null
        } finally {
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    SdkLogger.logWarnException("Playtime", e)
                }
            }
        }
    }

    /**
     * Sends all entries in one numbered bundle to insert_app_list_entry. A null element makes
     * toBundle throw inside the try, so the whole batch is logged and nothing is sent.
     */
    @JvmStatic
    fun insertAppList(context: Context, appList: Collection<AppListEntry?>?) {
        if (appList == null || appList.isEmpty()) return
        val size = appList.size
        try {
            val uri = DatabaseContentProvider.buildUri(context, "AppList")
            val bundle = Bundle(size)
            bundle.putInt("count", size)
            var index = 0
            val appList = appList.iterator()
            while (appList.hasNext()) {
                val appListEntry = appList.next()
                val appListBundle = appListEntry!!.toBundle()
                bundle.putBundle(index++.toString(), appListBundle)
            }
            context.contentResolver.call(uri, "insert_app_list_entry", "AppList", bundle)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Maps package name to AppListEntry with installed_at, flags and seconds_sum. A repeated
     * package name keeps the last row.
     */
    @JvmStatic
    fun parseAppListEntries(cursor: Cursor?): Map<String, AppListEntry> {
        if (cursor == null) return mapOf()
        val appList: MutableMap<String, AppListEntry> = HashMap()
        val packageNameIndex = cursor.getColumnIndexOrThrow("package_name")
        val installedAtIndex = cursor.getColumnIndexOrThrow("installed_at")
        val flagsIndex = cursor.getColumnIndexOrThrow("flags")
        val secondsIndex = cursor.getColumnIndexOrThrow("seconds_sum")
        while (cursor.moveToNext()) {
            val appListEntry = AppListEntry()
            appListEntry.packageName = cursor.getString(packageNameIndex)
            appListEntry.installedAt = cursor.getLong(installedAtIndex)
            appListEntry.flags = cursor.getInt(flagsIndex)
            appListEntry.secondsSum = cursor.getLong(secondsIndex)
            appList[cursor.getString(packageNameIndex)] = appListEntry
        }
        return appList
    }

    /**
     * Deletes every AppActivityLog row for all packages; failures are only logged.
     */
    @JvmStatic
    fun clearAppActivityLogs(context: Context) {
        try {
            val uri = DatabaseContentProvider.buildUri(context, "AppActivityLog")
            context.contentResolver.delete(uri, null, null)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Returns rows for packageName with is_sending = 0, in AppActivityLog's natural order.
     * Empty for a null package or on failure.
     */
    @JvmStatic
    fun getPendingAppActivityLogs(
        context: Context,
        packageName: String?
    ): TreeSet<AppActivityLog> {
        if (packageName == null) return TreeSet()
        var cursor: Cursor? = null
        try {
            val uri = DatabaseContentProvider.buildUri(context, "AppActivityLog")
            cursor = context.contentResolver.query(
                uri, null,
                "package_name = ? AND is_sending = 0",
                arrayOf(packageName), null
            )
            // The parser copies every row before the finally block closes the cursor.
            return parseAppActivityLogs(cursor)
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        } finally {
            cursor?.close()
        }
        return TreeSet()
    }

    /**
     * Collects rows into a TreeSet, so the order comes from AppActivityLog's comparison and rows
     * that compare equal collapse into one. A null cursor gives an empty set. Flag columns are
     * true only for the value 1.
     */
    @JvmStatic
    fun parseAppActivityLogs(cursor: Cursor?): TreeSet<AppActivityLog> {
        val appActivityLogs = TreeSet<AppActivityLog>()
        if (cursor != null) {
            val packageNameIndex = cursor.getColumnIndexOrThrow("package_name")
            val startIndex = cursor.getColumnIndexOrThrow("start")
            val stopIndex = cursor.getColumnIndexOrThrow("stop")
            val isPartnerAppIndex = cursor.getColumnIndexOrThrow("is_partner_app")
            val isSendingIndex = cursor.getColumnIndexOrThrow("is_sending")
            val transactionIdIndex = cursor.getColumnIndexOrThrow("transaction_id")
            val updatedAtIndex = cursor.getColumnIndexOrThrow("updated_at")
            while (cursor.moveToNext()) {
                val appActivityLog = AppActivityLog()
                appActivityLog.packageName = cursor.getString(packageNameIndex)
                appActivityLog.start = cursor.getLong(startIndex)
                appActivityLog.stop = cursor.getLong(stopIndex)
                appActivityLog.isPartnerApp = cursor.getInt(isPartnerAppIndex) == 1
                appActivityLog.isSending = cursor.getInt(isSendingIndex) == 1
                appActivityLog.transactionId = cursor.getString(transactionIdIndex)
                appActivityLog.updatedAt = cursor.getLong(updatedAtIndex)
                appActivityLogs.add(appActivityLog)
            }
        }
        return appActivityLogs
    }

    /**
     * Wraps the single entry in a one-element list and sends it in the same numbered-bundle
     * layout, so the provider receives count 1 and key "0". A null entry throws inside the try and
     * is only logged.
     */
    @JvmStatic
    fun insertAppActivityLogEntry(context: Context, logEntry: AppActivityLog?) {
        val logEntries = Collections.singletonList<AppActivityLog?>(logEntry)
        if (logEntries == null || logEntries.isEmpty()) return
        val size = logEntries.size
        try {
            val uri = DatabaseContentProvider.buildUri(context, "AppActivityLog")
            val bundle = Bundle(size)
            bundle.putInt("count", size)
            var index = 0
            val logEntries = logEntries.iterator()
            while (logEntries.hasNext()) {
                val logEntry = logEntries.next()
                val memoryLogBundle = logEntry!!.toBundle()
                bundle.putBundle(index++.toString(), memoryLogBundle)
            }
            context.contentResolver.call(
                uri,
                "insert_app_activity_log_entry",
                "AppActivityLog",
                bundle
            )
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Grants the semaphore only when the timeout stored under "semto_bf" has passed. A zero
     * timeout, as written by releaseSemaphore, grants it without a warning; a past non-zero
     * timeout is logged as an owner that never released. The new holder gets an ExpiringBitSet
     * built with a time 60 seconds ahead, and its fields are written to "semto_bf" and "sem_bf".
     * Returns null while another holder's timeout is still in the future.
     */
    @JvmStatic
    fun acquireSemaphore(preferences: PreferenceStore): ExpiringBitSet? {
        synchronized(LOCK) {
            val sharedPrefs: SharedPreferences = preferences.getPreferences()
            var semTimeout: Long? = 0L
            try {
                // A non-Long value under "semto_bf" throws ClassCastException, and the 0 default
                // then counts as released.
                semTimeout = sharedPrefs.getLong("semto_bf", 0L)
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
            var result: ExpiringBitSet? = null
            if (semTimeout!! <= System.currentTimeMillis()) {
                if (semTimeout != 0L) {
                    SdkLogger.logWarnWithCause(
                        "SemaphoreManager",
                        "SemaphoreManager#getSemOrNull: Previous owner did not release sem.", Exception()
                    )
                }
                result = ExpiringBitSet(System.currentTimeMillis() + 60 * 1000)
                preferences.putValue(result.bits, "semto_bf")
                preferences.putValue(result.next as String, "sem_bf")
            }
            return result
        }
    }

    /** Called once the user accepted the terms in the offerwall: usage tracking may start now. */
    @JvmStatic
    fun onTosAccepted(context: Context) = startAppActivityTracking(context)

    /**
     * Frees the semaphore that acquireSemaphore handed out, so the next usage collection can run.
     */
    @JvmStatic
    fun releaseSemaphore(context: Context) {
        // Writes timeout 0, so the next acquireSemaphore grants immediately without the warning,
        // regardless of whether the previous holder's minute had run out.
        synchronized(LOCK) {
            val preferences = PreferenceStore.factory.getInstance(context)
            preferences.putValue(0L, "semto_bf")
            preferences.putValue("", "sem_bf")
        }
    }

    /**
     * Gathers a snapshot of device and app facts for event reporting: battery, screen size, device
     * type, root state, ANDROID_ID, package name, label and package info.
     */
    @JvmStatic
    fun getEventContext(context: Context): EventContext {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything; the result is null when none exists.
        val batteryStatus = context.registerReceiver(null, ifilter)
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val isCharging = (status
                == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // For example, level 45 with scale 100 gives 45.0. Without a battery intent both values
        // are -1, which gives 100.0.
        val batteryPercent = level * 100.0 / scale
        val deviceType = DeviceUtils.getDeviceType(context)
        val packageName = context.packageName
        var packageInfo: PackageInfo? = null
        try {
            // A failed lookup is ignored and the EventContext gets a null packageInfo.
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
        }
        val label = context.packageManager.getApplicationLabel(context.applicationInfo)
        val isRooted = DeviceUtils.isRooted()
        val preferenceStore = PreferenceStore.factory.getInstance(context)
        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val point: Point = DeviceUtils.getScreenSize(context)
        return EventContext(
            preferenceStore,
            batteryPercent,
            point,
            isCharging,
            deviceType,
            isRooted,
            deviceId,
            packageName,
            label,
            packageInfo
        )
    }

    /**
     * Returns the installed app's icon from the package manager. For a package that is not
     * installed, it falls back to the image blob stored in PartnerAppIcon and decodes it. Returns
     * null when no blob exists or decoding fails. A null packageName throws NullPointerException
     * out of this method, since only NameNotFoundException is caught.
     */
    @JvmStatic
    fun getPackageIcon(context: Context, packageName: String?): Bitmap? {
        try {
            //read icon from package manager
            context.packageName
            val icon = context.packageManager.getApplicationIcon(packageName!!)
            return drawableToBitmap(icon)
        } catch (e: PackageManager.NameNotFoundException) {
            //read icon from database
            Log.w("Playtime", "getIconForPackage: Could not retrieve icon from installed package", e)
            var image: ByteArray? = null
            var cursor: Cursor? = null
            if (packageName != null) {
                try {
                    val uri = DatabaseContentProvider.buildUri(context, "PartnerAppIcon")
                    cursor = context.contentResolver.query(
                        uri, arrayOf("image_data"),
                        "package_name = ?",
                        arrayOf(packageName), null
                    )
                    if (cursor != null && cursor.moveToNext()) {
                        image = cursor.getBlob(0)
                    }
                } catch (e: Exception) {
                    SdkLogger.logWarnException("Pokemon", e)
                } finally {
                    cursor?.close()
                }
            }
            var bitmap: Bitmap? = null
            if (image != null) {
                try {
                    bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
                } catch (e: Exception) {
                    Log.w("Playtime", "getImage: Could not decode bitmap from byte array", e)
                }
            }
            return bitmap
        }
    }

    /**
     * Returns the drawable's own bitmap when it already wraps one, without a copy. Otherwise it
     * draws onto a new ARGB_8888 bitmap at the intrinsic size, or at 1x1 when either dimension is
     * unknown or zero, as with a plain colour drawable.
     */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable
            if (bitmapDrawable.bitmap != null) {
                return bitmapDrawable.bitmap
            }
        }
        val bitmap: Bitmap =
            if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                Bitmap.createBitmap(
                    1,
                    1,
                    Bitmap.Config.ARGB_8888
                ) // Single color bitmap will be created of 1x1 pixel
            } else {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Sends icons to the provider in batches of five, each a numbered bundle with package_name and
     * image_data. For example, 12 icons make three calls holding 5, 5 and 2 entries. The catch
     * sits outside the loop, so a failing batch skips every later batch while earlier ones stay
     * written.
     */
    @JvmStatic
    fun insertPartnerAppIcons(context: Context, partnerAppIcons: HashMap<String?, ByteArray?>) {
        if (partnerAppIcons.isEmpty()) return
        val partnerAppIconsEntries: ArrayList<MutableMap.MutableEntry<String?, ByteArray?>> =
            ArrayList<MutableMap.MutableEntry<String?, ByteArray?>>(partnerAppIcons.entries)
        try {
            val uri = DatabaseContentProvider.buildUri(context, "PartnerAppIcon")
            val total = partnerAppIconsEntries.size
            val batchSize = 5
            // icons are sent to the content provider in batches of batchSize
            for (i in 0 until total step batchSize) {
                val end = Math.min(i + batchSize, total)
                val size = end - i
                val bundle = Bundle(size)
                bundle.putInt("count", size)
                var index = 0
                for (j in i until end) {
                    val entry = partnerAppIconsEntries[j]
                    val icon = Bundle(2)
                    icon.putString("package_name", entry.key)
                    icon.putByteArray("image_data", entry.value)
                    bundle.putBundle(index++.toString(), icon)
                }
                context.contentResolver.call(
                    uri, "insert_partner_app_icon",
                    "PartnerAppIcon", bundle
                )
            }
        } catch (e: Exception) {
            SdkLogger.logWarnException("Pokemon", e)
        }
    }

    /**
     * Prefixes a fixed base to the path. With no args the format string is used as is, so a
     * literal % in it stays untouched. With args, String.format fills it, for example
     * ("/users/%s", "a") gives base + "/users/a".
     */
    @JvmStatic
    fun buildUrl(urlFormat: String?, vararg args: Any?): String {
        return "https://prod.backend.example" +
                (if (args.size > 0) String.format(urlFormat!!, *args) else urlFormat)
    }

    /**
     * Writes each byte as two lowercase hex digits, padding single digits with 0. For example,
     * 0x0a becomes "0a" and -1 becomes "ff". A null array gives "".
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray?): String {
        if (null == bytes) return ""
        val sb = StringBuilder()
        for (b in bytes) {
            val hex = Integer.toHexString(b.toInt() and 0xff)
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * Builds the unzip target under the app's private files directory; installBundle canonicalises
     * this path before extracting into it.
     */
    @JvmStatic
    fun getBundleDirectory(context: Context): String {
        val sb = java.lang.StringBuilder()
        sb.append(context.filesDir.absolutePath)
        sb.append("/privonor/ow")
        return sb.toString()
    }
}
