/*
 * Converts one StackTraceElement into a frame JSON object and decides inApp when constructed.
 * Classes whose names start with java or android are not in-app. Other classes are in-app only if
 * their name contains the process name's part before the first colon; with no such part, they
 * count as in-app. The process name is looked up again for each frame.
 */
package app.sentry

import android.app.Application
import android.os.Build
import android.os.Process
import org.json.JSONException
import org.json.JSONObject

class StackFrame(element: StackTraceElement) : JsonConvertible {
	val functionName: String = element.methodName
	val module: String = element.className
	val fileName: String? = element.fileName
	/**
	 * Set from the file name too, so abs_path and filename always match.
	 */
	val absolutePath: String? = element.fileName
	val lineNumber: Int = element.lineNumber
	val inApp: Boolean

	init {
		val packageResult: Boolean
		// A plain prefix test, so javax and kotlin-unrelated names like javafoo also count as
		// framework classes.
		packageResult = if (module.startsWith("java") || module.startsWith("android")) {
			true
		} else {
			val app = currentProcessName
			// Part of the process name before the first ':'
			var processPrefix: String? = null
			if (app != null) {
				// For a process named pkg.app:worker, the prefix is pkg.app; a module pkg.app.Main
				// is in-app, while lib.X is not.
				val parts = app.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				if (parts.isNotEmpty()) {
					processPrefix = parts[0]
				}
			}
			if (processPrefix == null) {
				false
			} else {
				!module.contains(processPrefix)
			}
		}
		inApp = !packageResult
	}

	private val currentProcessName: String?
		get() {
			// From API 28 the name comes from Application; older versions read it from
			// ActivityThread by reflection. If that fails, a name like PID1234 is used, which no
			// module contains, so every non-framework frame becomes not in-app.
			return if (Build.VERSION.SDK_INT >= 28) {
				Application.getProcessName()
			} else {
				try {
					val cls = Class.forName("android.app.ActivityThread")
					cls.getDeclaredMethod("currentProcessName").invoke(null) as String
				} catch (t: Exception) {
					"PID" + Process.myPid()
				}
			}
		}

	@Throws(JSONException::class)
	override fun toJson(): JSONObject {
		return JSONObject().put("function", functionName)
			.put("module", module)
			.put("filename", fileName)
			.put("abs_path", absolutePath)
			.put("lineno", lineNumber)
			.put("in_app", inApp)
	}
}
