package encoding;

/** A value that JsonValueWriter cannot write. */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncodingException(String message) {
        super(message);
    }
}
