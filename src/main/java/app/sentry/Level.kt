package app.sentry

/** Severity of an error report; written in lower case as the event's "level". */
enum class Level {
	ERROR,
	FATAL;

	override fun toString(): String = name.lowercase()
}
