package app.bridge;

/** SessionStore's server time under the name GameWebClient reads it by. */
public abstract class TimeSource extends Clock {
}
