package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainThreadHandler {

	@Volatile
	private var choreographer: Choreographer? = null

	init {
		// Failures here are discarded, so loading this object never throws.
		runCatching {
			TemplateHelper(createHandler(Looper.getMainLooper()), false)
		}.getOrNull()
	}

	// Creates an asynchronous Handler, via reflection on older APIs.
	fun createHandler(looper: Looper): Handler {
		return if (Build.VERSION.SDK_INT >= 28) {
			val o = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
				.invoke(null, looper)
			o as Handler
		} else {
			// The (Looper, Callback, Boolean) constructor makes the handler asynchronous. Where it
			// is absent, a plain synchronous Handler is returned.
			try {
				val constructor = Handler::class.java.getDeclaredConstructor(
					Looper::class.java,
					Handler.Callback::class.java,
					Boolean::class.javaPrimitiveType
				)
				constructor.newInstance(looper, null, true)
			} catch (e: NoSuchMethodException) {
				Handler(looper)
			}
		}
	}
}
