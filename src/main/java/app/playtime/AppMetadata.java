package app.playtime;

/**
 * A plain holder for a package's coins and app name.
 */
public final class AppMetadata
{
    public String packageName;
    public int coins;
    public String appName;

    public AppMetadata() {
    }
}
