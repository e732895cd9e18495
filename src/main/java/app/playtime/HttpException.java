package app.playtime;

/**
 * A failed backend call, with its HTTP status or the SDK's own 8xx client error code.
 */
public class HttpException extends RuntimeException {
    public final int statusCode;

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public HttpException(int statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }
}
