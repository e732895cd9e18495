package app.bridge;

/** MessagingHelper under the name some handlers read its counter by. */
public abstract class Counters extends MessagingHelper {
}
