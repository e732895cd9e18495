package app.playtime;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of ids and URLs: the UUID format of click and advertising ids, and the requests the
 * catalog WebView blocks while it filters (only http and https with a host and path pass).
 */
public abstract class PatternUtil {
    /** An advertising or click id: a UUID in hex digits. */
    public static final Pattern uuidPattern =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    /** True for a missing id and for one made only of zeros and dashes. */
    public static boolean isNullOrZeroId(String id) {
        return TextUtils.isEmpty(id) || id.replace("0", "").replace("-", "").isEmpty();
    }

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
