package app.playtime;

import java.time.format.DateTimeFormatter;

public final class SortableEntry implements Comparable {
    public final int priority;
    public final long startTime;
    public final long endTime;
    public final String label;

    public SortableEntry(int priority, long startTime, long endTime, String label) {
        this.priority = priority;
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
    }

    /**
     * Orders by priority only. Times and label are ignored, so equal priorities compare as 0 and a
     * sorted set keeps just one of them.
     */
    @Override
    public final int compareTo(Object anotherSortableEntry) {
        int anotherSortableEntryPriority = ((SortableEntry) anotherSortableEntry).priority;
        DateTimeFormatter isoFormatter = DeviceUtils.isoFormatter;

        if (this.priority < anotherSortableEntryPriority) {
            return -1;
        }
        if (this.priority == anotherSortableEntryPriority) {
            return 0;
        }
        return 1;
    }
}
