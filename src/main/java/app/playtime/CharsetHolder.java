package app.playtime;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public abstract class CharsetHolder {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    /** An advertising or click id: a UUID in hex digits. */
    public static final Pattern ID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return isEmpty(value);
    }

    /** True for a missing id and for one made only of zeros and dashes. */
    public static boolean isNullOrZeroId(String id) {
        return isEmpty(id) || id.replace("0", "").replace("-", "").isEmpty();
    }
}
