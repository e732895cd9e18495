package app.playtime

import android.app.Activity
import android.app.AppOpsManager
import android.widget.Toast

/**
 * An action posted to the main thread, chosen by kind: 0 stops the usage-access watch, 13 shows a
 * long toast, 16 runs a Runnable.
 */
class MainThreadAction(private val kind: Int, private val target: Any?, private val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as AppOpsManager).stopWatchingMode(arg as AppOpsManager.OnOpChangedListener)
            13 -> Toast.makeText(target as Activity, arg as String, Toast.LENGTH_LONG).show()
            else -> (target as Runnable).run()
        }
    }
}
