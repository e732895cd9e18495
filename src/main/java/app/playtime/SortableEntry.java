package app.playtime;

/** One reward level of a campaign as the backend sends it: using the app for seconds earns coins. */
public final class SortableEntry implements Comparable {
    public final int level;
    public final long seconds;
    public final long coins;
    public final String currency;

    public SortableEntry(int level, long seconds, long coins, String currency) {
        this.level = level;
        this.seconds = seconds;
        this.coins = coins;
        this.currency = currency;
    }

    /**
     * Orders by level only. Amounts and currency are ignored, so equal levels compare as 0 and a
     * sorted set keeps just one of them.
     */
    @Override
    public final int compareTo(Object anotherSortableEntry) {
        int anotherSortableEntryLevel = ((SortableEntry) anotherSortableEntry).level;

        if (this.level < anotherSortableEntryLevel) {
            return -1;
        }
        if (this.level == anotherSortableEntryLevel) {
            return 0;
        }
        return 1;
    }
}
