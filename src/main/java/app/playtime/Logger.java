package app.playtime;

/**
 * The SDK's file logger under the name most playtime files call it (same class as Logger2).
 */
public abstract class Logger extends Logger2 {
}
