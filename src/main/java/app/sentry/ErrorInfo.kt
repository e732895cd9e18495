/*
 * Describes either one exception or the operating system context, depending on which constructor
 * runs. toJson switches on the stored kind to pick the matching field layout. On the throwable
 * path, extra holds an ExceptionList of that throwable's frames. ExceptionList in chain mode in
 * turn builds one of these objects per cause, so the two classes call each other.
 */
package app.sentry

import android.os.Build
import app.playtime.EventContext
import org.json.JSONObject

// kind 0 describes an exception, kind 1 the operating system context.
@Suppress("detekt:MagicNumber")
internal class ErrorInfo : JsonConvertible {
    private val kind: Int
    private val type: String?
    private val value: String?
    private val module: String?
    private val extra: Any?

    constructor(batteryInfo: EventContext) {
        kind = 1
        type = Build.VERSION.RELEASE
        value = Build.ID
        // If the property is missing or reading it throws, module is null and toJson omits the
        // kernel_version key.
        module = try {
            System.getProperty("os.version")
        } catch (e: Exception) {
            null
        }
        extra = batteryInfo.rooted
    }

    constructor(throwable: Throwable) {
        kind = 0
        // Splits the binary class name at the dots. For example, "java.lang.IllegalStateException"
        // gives module "java.lang" and type "IllegalStateException". A nested class keeps its $
        // suffix in the type.
        val parts = throwable.javaClass.name.split(".")
        val capturing =
            parts.isEmpty() || parts.indexOfLast { s -> s.isNotEmpty() } != -1
        val stringArray =
            if (capturing) parts.take(parts.indexOfLast { s -> s.isNotEmpty() } + 1) else arrayListOf()
        // The package is every part except the last one, which is the simple class name.
        module = stringArray
            .dropLast(1)
            .toTypedArray()
            .foldIndexed(StringBuilder()) { index, acc, s ->
                if (index > 0) {
                    acc.append('.')
                }
                acc.append(s)
            }.toString()
        type =
            with(stringArray.toTypedArray()) { this[this.size - 1] }
        value = throwable.message
        // extra holds only this throwable's own frames. Its causes are walked by the enclosing
        // chain-mode ExceptionList.
        extra = ExceptionList(kind = 1, throwable = throwable)
    }

    override fun toJson(): JSONObject {
        return when (kind) {
            // This branch relies on extra being an ExceptionList, which only the throwable
            // constructor sets. module is left out when it is empty, as it is for a class in the
            // default package.
            0 -> JSONObject().put("type", this.type)
                .put("value", this.value)
                .put("stacktrace", (this.extra as ExceptionList).toJson())
                .also {
                    if (this.module?.isNotEmpty() == true)
                        it.put("module", this.module)
                }
            else -> JSONObject().also {
                it.put("name", "Android")
                if (this.type?.isNotEmpty() == true) {
                    it.put("version", this.type)
                }
                if (this.value?.isNotEmpty() == true) {
                    it.put("build", this.value)
                }
                if (this.module?.isNotEmpty() == true) {
                    it.put("kernel_version", this.module)
                }
                if (extra != null) {
                    // Only the context constructor puts the rooted flag into extra, so the Boolean
                    // cast matches this branch.
                    it.put("rooted", extra as Boolean)
                }
            }
        }
    }
}
