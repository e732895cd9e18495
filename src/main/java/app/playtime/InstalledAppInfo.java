package app.playtime;

/**
 * Fields are set once in the constructor.
 */
public final class InstalledAppInfo {
	public final String packageName;
	public final String displayName;
	public final String sourceId;
	public final boolean enabled;

	public InstalledAppInfo(String packageName, String displayName, String sourceId, boolean enabled) {
		this.packageName = packageName;
		this.displayName = displayName;
		this.sourceId = sourceId;
		this.enabled = enabled;
	}
}
