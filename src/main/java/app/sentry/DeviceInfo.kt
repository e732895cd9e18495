/*
 * Takes a one-time snapshot of device facts for the device section of an error report. Build
 * constants, runtime heap figures, StatFs storage sizes, a boot time derived from the clocks, and
 * the default time zone and locale are read directly; battery level, charging state, screen size
 * and device type come from the given EventContext. All values are fixed when the object is built.
 * toJson only writes them out under fixed keys and leaves out any that are null, so a report shows
 * the state at construction, not at serialization.
 */
package app.sentry

import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import app.playtime.EventContext
import app.playtime.DeviceUtils
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

internal class DeviceInfo(batteryInfo: EventContext) : JsonConvertible {
    private val deviceName: String
    private val family: String?
    private val model: String?
    private val modelId: String?
    private val arch: String?
    private val batteryLevel: Double?
    private val manufacturer: String?
    private val screenResolution: String?
    private val screenHeight: Int
    private val screenWidth: Int
    /**
     * Set to true in the init block below without any network check, so the online key is always
     * written as true.
     */
    private val online: Boolean?
    private val charging: Boolean?
    private val simulator: Boolean?
    private val memorySize: Long?
    private val freeMemory: Long?
    private val usableMemory: Long?
    private val storageSize: Long?
    private val freeStorage: Long?
    private val externalStorageSize: Long?
    private val externalFreeStorage: Long?
    private val bootTime: String?
    private val timezone: String?
    private val language: String?
    private val processorCount: Int?
    private val deviceType: String?

    init {
        family = Build.BRAND
        deviceName = Build.MODEL
        model = deviceName
        modelId = Build.ID
        arch = Build.CPU_ABI
        batteryLevel = batteryInfo.batteryLevel
        manufacturer = Build.MANUFACTURER
        // Width comes first and height second, so a 1080 by 2400 screen gives "1080x2400".
        screenResolution = batteryInfo.screenSize.let { "${it.x}x${it.y}" }
        screenHeight = batteryInfo.screenSize.y
        screenWidth = batteryInfo.screenSize.x
        online = true
        charging = batteryInfo.charging
        // True only when the build fingerprint contains "generic". Every other build reports
        // false, never null.
        simulator = Build.FINGERPRINT.contains("generic")
        // These three values describe this app's JVM heap, not device RAM. totalMemory is the heap
        // currently reserved, freeMemory is the unused part of it, and maxMemory is the most the
        // heap may grow to.
        memorySize = Runtime.getRuntime().totalMemory()
        freeMemory = Runtime.getRuntime().freeMemory()
        usableMemory = Runtime.getRuntime().maxMemory()
        storageSize = Environment.getDataDirectory().let {
            // Size in bytes is block size times block count. For example, 4096-byte blocks times
            // 1,000,000 blocks gives 4,096,000,000 bytes. The Long getters keep large volumes
            // within range.
            with(StatFs(it.path)) { blockSizeLong * blockCountLong }
        }
        freeStorage = Environment.getDataDirectory().let {
            // availableBlocksLong counts only the blocks available to applications, so this figure
            // can be smaller than the total free space.
            with(StatFs(it.path)) { blockSizeLong * availableBlocksLong }
        }
        externalStorageSize =
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                Environment.getExternalStorageDirectory().let {
                    with(StatFs(it.path)) { blockSizeLong * blockCountLong }
                }
            } else {
                null
            }
        externalFreeStorage =
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                Environment.getExternalStorageDirectory().let {
                    with(StatFs(it.path)) { blockSizeLong * availableBlocksLong }
                }
            } else {
                null
            }
        bootTime =
            DeviceUtils.formatDate((System.currentTimeMillis() - SystemClock.elapsedRealtime()))
        timezone = TimeZone.getDefault().id
        language = Locale.getDefault().toString()
        processorCount = Runtime.getRuntime().availableProcessors()
        deviceType = batteryInfo.deviceType
    }

    override fun toJson(): JSONObject {
        // The name key is always present. Each nullable field is added only when it is non-null,
        // and the two screen dimensions are non-null Ints, so they are always written.
        return JSONObject().put("name", deviceName).apply {
            family?.let { this.put("family", it) }
            model?.let { this.put("model", it) }
            modelId?.let { this.put("model_id", it) }
            arch?.let { this.put("arch", it) }
            batteryLevel?.let { this.put("battery_level", it) }
            manufacturer?.let { this.put("manufacturer", it) }
            screenResolution?.let { this.put("screen_resolution", it) }
            this.put("screen_height_pixels", screenHeight)
            this.put("screen_width_pixels", screenWidth)
            online?.let { this.put("online", it) }
            charging?.let { this.put("charging", it) }
            simulator?.let { this.put("simulator", it) }
            memorySize?.let { this.put("memory_size", it) }
            freeMemory?.let { this.put("free_memory", it) }
            usableMemory?.let { this.put("usable_memory", it) }
            storageSize?.let { this.put("storage_size", it) }
            freeStorage?.let { this.put("free_storage", it) }
            externalStorageSize?.let { this.put("external_storage_size", it) }
            externalFreeStorage?.let { this.put("external_free_storage", it) }
            bootTime?.let { this.put("boot_time", it) }
            timezone?.let { this.put("timezone", it) }
            language?.let { this.put("language", it) }
            processorCount?.let { this.put("processor_count", it) }
            deviceType?.let { this.put("device_type", it) }
        }
    }
}
