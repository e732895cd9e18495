package app.locks

import app.playtime.ApiBackend
import app.playtime.SdkBackend

/** Hands out the event manager that sends analytics events to a backend. */
class PathLock {
    fun forBackend(backend: ApiBackend?) = SdkBackend(backend)
}
