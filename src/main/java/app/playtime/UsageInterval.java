/*
 * One app's usage span, with start and stop as strings, which UsageHistoryBody.toJson writes as
 * one upload entry.
 */
package app.playtime;

/**
 * Fields are set once in the constructor.
 */
public final class UsageInterval {
	public final String packageName;
	public final String start;
	public final String stop;
	public final boolean optOut;

	public UsageInterval(String packageName, String start, String stop, boolean optOut) {
		this.packageName = packageName;
		this.start = start;
		this.stop = stop;
		this.optOut = optOut;
	}
}
