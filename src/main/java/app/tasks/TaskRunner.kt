package app.tasks

import app.callbacks.ProtectionCallback
import app.compat.ContextHelper
import app.emoji.EmojiMetadata
import app.fonts.FontLoadCallback
import app.messaging.ServiceBindRequest
import app.playtime.CallbackTask
import app.playtime.DualArgRunnable
import app.playtime.Logger2
import app.prefs.PrivonorAppTrackerPrefs
import app.recreate.ActivityRecreateHelper
import app.recreate.RecreateCallbacks
import app.storage.EventStore
import app.transport.ContextScheduler
import app.typeface.TypefaceFactory

import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.activity.m_2
import androidx.activity.p_2
import androidx.emoji2.text.t_2
import androidx.lifecycle.h0_2

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout

import io.privonor.sdk.internal.PrivonorActivity

import java.util.ArrayDeque

/**
 * Runs one of several posted actions chosen by type; target is cast to a different class in each
 * branch, so a type paired with the wrong target fails with ClassCastException when run.
 */
class TaskRunner(val target: Any?, val type: Int) : Runnable {

    // Writes the queued items back to the shared preferences, each followed by the separator.
    private fun flushPrefs() {
        val prefs = target as PrivonorAppTrackerPrefs
        // Locking the queue itself keeps other holders of the same lock from changing it while it
        // is written out; with items "a", "b" and separator ";" the stored string is "a;b;".
        synchronized(prefs.items as ArrayDeque<*>) {
            val editor = (prefs.sharedPreferences as SharedPreferences).edit()
            val key = prefs.queueName as String
            val builder = StringBuilder()
            for (s in prefs.items as ArrayDeque<String>) {
                builder.append(s)
                builder.append(prefs.itemSeparator as String)
            }
            // commit() writes synchronously and returns only once stored, and it runs while the
            // queue lock is still held.
            editor.putString(key, builder.toString()).commit()
        }
    }

    override fun run() {

        when (type) {

            0 -> {
                val target = target as SliderAnimationHelper
                // The flag is cleared first so that continueSettlingToState can post this runnable
                // again while settling goes on.
                target.isPosted = false
                val sideSheetBehavior = target.sideSheetBehavior as SideSheetBehavior<*>
                val dragHelper = sideSheetBehavior.i
                // Stepping continues while the drag helper reports more settling; once it stops, a
                // behavior still in STATE_SETTLING is given addSideSheet.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    target.continueSettlingToState(target.addSideSheet)
                } else if (sideSheetBehavior.h == SideSheetBehavior.STATE_SETTLING) {
                    sideSheetBehavior.s(target.addSideSheet)
                }
            }

            1 -> {
                val target = target as PrivonorActivity
                // Any failure while reloading is logged and swallowed, so this posted action never
                // throws.
                try {
                    val originalUrl = target.c.originalUrl
                    // TextUtils.isEmpty covers both null and "", so no reload happens without a
                    // URL.
                    if (!TextUtils.isEmpty(originalUrl)) {
                        target.c.loadUrl(originalUrl)
                    }
                } catch (t: Throwable) {
                    Logger2.logWarnException("Pokemon", t)
                }
            }

            2 -> {
                val target = target as m_2
                val runnable = target.b
                // b is cleared only after it returns, so a second run does nothing unless b is set
                // again.
                if (null != runnable) {
                    runnable.run()
                    target.b = null
                }
            }

            3 -> {
                p_2.a(target as p_2)
            }

            4 -> {
                val target = target as t_2
                val `object` = target.d
                // When p is null at this check, nothing is loaded and a() is not called.
                synchronized(`object`) {
                    if (null == target.p) {
                        return
                    }
                }
                try {
                    val fontInfo = target.c()
                    val resultCode = fontInfo.resultCode
                    // Code 2 only enters and leaves the lock on d; like every other nonzero code
                    // it then throws and ends in onFailed.
                    if (resultCode == 2) {
                        synchronized(target.d) {}
                    }
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each beginSection is paired with an endSection in finally, so both trace
                    // sections close even when typeface creation or file mapping throws.
                    val metadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceFactory.impl.createFromFontInfo(target.a, arrayOf(fontInfo), 0)
                        val buffer = FontLoadCallback.mapFile(target.a, fontInfo.uri)
                        // A null typeface or an unmappable file is turned into a failure and
                        // reaches onFailed.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, android.support.v4.media.session.b_2.W(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // p is read again under d and may have become null since the check above,
                    // hence the safe call.
                    synchronized(target.d) {
                        target.p?.onLoaded(metadata)
                    }
                    target.a()
                } catch (throwable: Throwable) {
                    synchronized(target.d) {
                        target.p?.onFailed(throwable)
                    }
                    target.a()
                }
            }

            5 -> {
                val target = target as h0_2
                val registry = target.f
                var helperIntentStatus = target.b
                // ON_PAUSE is dispatched only when b is zero, and that also sets c; ON_STOP
                // follows only when a is zero and c is set, possibly by an earlier run.
                if (helperIntentStatus == 0) {
                    target.c = true
                    registry.e(androidx.lifecycle.m_2.ON_PAUSE)
                }
                if (target.a == 0 && target.c) {
                    registry.e(androidx.lifecycle.m_2.ON_STOP)
                    target.d = true
                }
            }

            6 -> {
                (target as ClearTextDelegate).animateIcon(true)
            }

            7 -> {
                val target = target as DropdownMenuDelegate
                // One read of isPopupShowing feeds both the icon and dropdownShowing so they
                // always agree.
                val popupShowing = target.autoCompleteTextView.isPopupShowing
                target.setIconChecked(popupShowing)
                target.dropdownShowing = popupShowing
            }

            8 -> {
                val textInputLayout = target as TextInputLayout
                textInputLayout.d.requestLayout()
            }

            9 -> {
                val timePickerView = target as com.google.android.material.timepicker.e_2
                timePickerView.m()
            }

            10 -> {
                val target = target as Activity
                // Finishing activities are left alone.
                if (!target.isFinishing) {
                    val handler = ActivityRecreateHelper.mainHandler
                    val method = ActivityRecreateHelper.requestRelaunchMethod
                    val sdkInt = Build.VERSION.SDK_INT
                    // API 28 and up use recreate() directly; below that the reflective path needs
                    // a stop method, and on 26 and 27 also requestRelaunchMethod, otherwise plain
                    // recreate() runs.
                    if (sdkInt >= 28) {
                        target.recreate()
                    } else {
                        if ((sdkInt != 26 && sdkInt != 27 || method != null) &&
                            (ActivityRecreateHelper.performStopLegacyMethod != null || ActivityRecreateHelper.performStopMethod != null)
                        ) {
                            try {
                                // A null token or activity thread, or any reflective failure,
                                // falls through to the plain recreate() below.
                                val token = ActivityRecreateHelper.tokenField.get(target)
                                if (token != null) {
                                    val activityThread = ActivityRecreateHelper.mainThreadField.get(target)
                                    if (activityThread != null) {
                                        val application = target.application
                                        val callbacks = RecreateCallbacks(target)
                                        // Callbacks are registered before the relaunch, and the
                                        // post in finally is queued whether or not the relaunch
                                        // throws.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        handler.post(DualArgRunnable(2, callbacks, token))
                                        val z: Boolean
                                        if (sdkInt != 26 && sdkInt != 27) {
                                            z = false
                                        } else {
                                            z = true
                                        }
                                        try {
                                            // On 26 and 27 the relaunch goes through the reflected
                                            // method with fixed arguments instead of recreate().
                                            if (z) {
                                                method!!.invoke(
                                                    activityThread,
                                                    *arrayOf<Any?>(
                                                        token,
                                                        null,
                                                        null,
                                                        Integer.valueOf(0),
                                                        java.lang.Boolean.FALSE,
                                                        null,
                                                        null,
                                                        java.lang.Boolean.FALSE,
                                                        java.lang.Boolean.FALSE
                                                    )
                                                )
                                            } else {
                                                target.recreate()
                                            }
                                        } finally {
                                            handler.post(DualArgRunnable(3, application, callbacks))
                                        }
                                        // Returning here skips the fallback recreate() after a
                                        // completed reflective relaunch.
                                        return
                                    }
                                }
                            } catch (throwable: Throwable) {
                                // falls back to a plain recreate below
                            }
                        }
                        target.recreate()
                    }
                }
            }

            11 -> {
                val target = target as io.privonor.protection.a_2
                ProtectionCallback.dispatch(target)
            }

            12 -> {
                (target as CarouselLayoutManager).n0()
            }

            13 -> {
                flushPrefs()
            }

            14 -> {
                val target = target as ServiceBindRequest
                val name = target.intent.action
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + name + " finishing."
                )
                // trySetResult leaves an already completed task unchanged, so a late timeout does
                // not fail.
                target.taskSource.trySetResult(null)
            }

            15 -> {
                val view = target as View
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT; the !! throws if the service cannot
                // be obtained.
                ContextHelper.getSystemService(view.context, InputMethodManager::class.java)!!
                    .showSoftInput(view, 1)
            }

            else -> {
                // Every other type, including negative values and values above 15, lands here and
                // needs a ContextScheduler target.
                val scheduler = target as ContextScheduler
                val guard = scheduler.guard
                val callback = CallbackTask(scheduler, 23)
                (guard as EventStore).runCriticalSection(callback)
            }
        }
    }

}
