package app.bridge;

/** CryptoUtil under the name RegisterCallback decodes the signed reply by. */
public abstract class RequestSigner extends CryptoUtil {
    public static String decode(String key, String string, boolean flag) {
        return decodeBytes(key, string, flag);
    }
}
