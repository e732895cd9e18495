package app.playtime

import android.app.Application
import android.os.Build
import java.util.concurrent.atomic.AtomicReference

/** Tells whether this process is the app's main one (named after the package unless init names another). */
object ProcessInfo {
    @JvmField
    val processName = AtomicReference<String?>()

    @JvmField
    val packageName = AtomicReference<String?>()

    @JvmStatic
    fun isMainProcess(): Boolean {
        val mainProcess = processName.get() ?: packageName.get() ?: return true
        return Build.VERSION.SDK_INT < 28 || mainProcess == Application.getProcessName()
    }
}
