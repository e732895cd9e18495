/*
 * Immutable triple holding a package name, a usage amount and a foreground flag, each set once by
 * the constructor.
 */
package app.playtime;

public final class PackageUsage
{
    public final String packageName;
    public final long usageMillis;
    public final boolean isForeground;

    public PackageUsage(final String packageName, final long usageMillis, final boolean isForeground) {
        this.packageName = packageName;
        this.usageMillis = usageMillis;
        this.isForeground = isForeground;
    }
}
