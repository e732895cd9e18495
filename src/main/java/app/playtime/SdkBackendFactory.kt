package app.playtime

/** Hands out the event manager that sends analytics events to a backend. */
class SdkBackendFactory {
    fun forBackend(backend: ApiBackend?) = SdkBackend(backend)
}
