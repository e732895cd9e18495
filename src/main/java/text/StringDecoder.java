package text;

/**
 * Turns a char array that the caller has already unmasked into a String, and joins strings.
 */
public final class StringDecoder {

    public static String fromChars(char[] chars) {
        return new String(chars).intern();
    }

    public static String decode(char[] chars) {
        return fromChars(chars);
    }

    public static String build(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
