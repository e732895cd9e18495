package logging;

/** The app's logger, one instance. */
public final class Logger {

    public static final Logger instance = new Logger();
}
