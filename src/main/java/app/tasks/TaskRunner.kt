/*
 * Runnable that does the work selected by type on target. Only type 1 is handled: it reloads a
 * PrivonorActivity's web view. Any other type does nothing.
 */
package app.tasks

import app.playtime.SdkLogger

import android.text.TextUtils

import io.privonor.sdk.internal.PrivonorActivity

class TaskRunner(val target: Any?, val type: Int) : Runnable {

    override fun run() {

        when (type) {

            1 -> {
                val target = target as PrivonorActivity
                try {
                    val originalUrl = target.webView.originalUrl
                    // The reload is skipped when there is no original URL. Failures are logged
                    // instead of thrown.
                    if (!TextUtils.isEmpty(originalUrl)) {
                        target.webView.loadUrl(originalUrl!!)
                    }
                } catch (t: Throwable) {
                    SdkLogger.logWarnException("Pokemon", t)
                }
            }
        }
    }
}
