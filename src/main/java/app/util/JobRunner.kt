package app.util

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

/** Runs SDK jobs: dispatch, launch and execute on the main thread, submit in the background. */
object JobRunner {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun dispatch(job: () -> Any?) {
        mainHandler.post { job() }
    }

    @JvmStatic
    fun launch(job: () -> Any?) = dispatch(job)

    @JvmStatic
    fun execute(job: () -> Any?) = dispatch(job)

    @JvmStatic
    fun submit(job: () -> Any?) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute { job() }
    }
}
