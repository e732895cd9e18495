/*
 * Holds one installed app's package name, install time, referrer and app id in final fields; the
 * constructor stores referrerUrl as installReferrer. The mutable fields start empty or false, and
 * other code sets them after construction.
 */
package app.playtime;

public final class InstalledAppRecord {

    public final String packageName;
    public final long installTime;
    public final String installReferrer;

    public final String appId;
    public boolean reported;
    public String trackingToken;
    public String viewUuid;
    public String clickUuid;
    public String installed;
    public boolean rewarded;

    public InstalledAppRecord(String appId, long installTime, String packageName, String referrerUrl) {
        this.appId = appId;
        this.packageName = packageName;
        this.installTime = installTime;
        this.installReferrer = referrerUrl;
    }
}
