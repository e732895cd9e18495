package app.locale

import android.os.LocaleList
import app.playtime.SchedulerApiHelper
import java.util.Locale
import java.util.concurrent.ExecutorService

/** SchedulerApiHelper under the name DeviceUtils and the sentry executors use. */
object LocaleUtils {
    @JvmStatic
    fun firstLocale(list: LocaleList): Locale = SchedulerApiHelper.firstLocale(list)

    @JvmStatic
    fun closeExecutor(executor: ExecutorService) = SchedulerApiHelper.shutdownAndAwait(executor)
}
