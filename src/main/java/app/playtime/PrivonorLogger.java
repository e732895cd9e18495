package app.playtime;

/**
 * The SDK's file logger under the name UsageTracker and others call it (same class as Logger2).
 */
public abstract class PrivonorLogger extends Logger2 {
}
