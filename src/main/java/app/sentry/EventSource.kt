package app.sentry

/** Who caused an analytics event. */
enum class EventSource { USER, SYSTEM, PUBLISHER }
