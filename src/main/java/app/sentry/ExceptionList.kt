/*
 * Turns either one throwable's stack frames or its chain of causes into a JSON list, depending on
 * kind.
 */
package app.sentry

import java.util.ArrayDeque
import org.json.JSONObject

// kind 0 lists the exception chain, kind 1 the stack frames of one throwable.
internal class ExceptionList(
    private val kind: Int,
    throwable: Throwable
) :
    JsonConvertible {
    private val entries: ArrayDeque<JsonConvertible> = ArrayDeque()

    init {
        if (kind == 1) {
            for (e in throwable.stackTrace) {
                // push inserts at the head of the deque, so the frames end up in the reverse of
                // stackTrace order, with the outermost caller first.
                entries.push(StackFrame(e))
            }
        } else {
            var t: Throwable? = throwable
            // The set ends the walk if a cause chain loops back on itself. The throwable itself is
            // added first, followed by each of its causes in order.
            val encountered = HashSet<Throwable>()
            while (t != null && !encountered.contains(t)) {
                entries.add(ErrorInfo(t))
                encountered.add(t)
                t = t.cause
            }
        }
    }

    override fun toJson(): JSONObject {
        return when (kind) {
            0 -> JSONObject().put("values", entries.toJsonArray())
            else -> JSONObject().put("frames", entries.toJsonArray())
        }
    }
}
