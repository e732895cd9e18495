package app.playtime;

import java.util.regex.Pattern;

/**
 * Checks of the offerwall: the click UUID format, and the requests the catalog WebView blocks
 * while it filters (only http and https with a host and path pass).
 */
public abstract class PatternUtil {
    public static final Pattern uuidPattern = CharsetHolder.ID_PATTERN;

    public static boolean isBlockedUrl(String url) {
        return url == null || !(url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * parts is {host, path, scheme}.
     */
    public static boolean isBlockedRequest(String[] parts) {
        return parts[0] == null || parts[1] == null || !("http".equals(parts[2]) || "https".equals(parts[2]));
    }
}
