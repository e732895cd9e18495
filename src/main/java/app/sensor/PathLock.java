package app.sensor;

/** Handed to each motion sensor when it is made; the sensors keep it and call nothing on it. */
public final class PathLock {
}
