package app.playtime;

/**
 * A plain holder for a package's level and campaign type.
 */
public final class AppMetadata
{
    public String packageName;
    public int level;
    public String campaignType;

    public AppMetadata() {
    }
}
