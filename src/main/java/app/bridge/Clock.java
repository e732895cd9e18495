package app.bridge;

/** SessionStore under the name OfferAdapterCallback and GameStatsTask use: session values and the server time. */
public abstract class Clock extends SessionStore {
    public static String getValue(String key) {
        return get(key);
    }

    public static long now() {
        return getServerTime();
    }
}
