/*
 * Immutable record of one app event (package, time, numeric type, event name and activity) whose
 * natural order sorts events chronologically. Types 1 to 5 have names in toString, and compareTo
 * and hashCode work on the type minus one. equals and hashCode use only the timestamp, package and
 * type, while compareTo also breaks remaining ties by activity.
 */
package app.playtime;

public final class AppHistoryEvent implements Comparable {
    public final String packageName;
    public final long timestampMillis;
    /**
     * Expected in 1 to 5; toString maps 1 to IGNORE through 5 to APP_TO_FOREGROUND_NO_CLOSE.
     */
    public final int eventType;
    public final String eventName;
    public final String activityName;

    public AppHistoryEvent(final String packageName, final long timestampMillis, final int eventType, final String eventName, final String activityName) {
        this.packageName = packageName;
        this.timestampMillis = timestampMillis;
        this.eventType = eventType;
        this.eventName = eventName;
        this.activityName = activityName;
    }

    /** Orders by timestamp, then event type, package name and activity name (nulls first). */
    @Override
    public final int compareTo(final Object other) {
        // The cast throws ClassCastException for any other type.
        final AppHistoryEvent appHistoryEvent = (AppHistoryEvent)other;
        final long otherTimestamp = appHistoryEvent.timestampMillis;
        final String otherPackage = appHistoryEvent.packageName;
        final int otherType = appHistoryEvent.eventType;
        final long thisTimestamp = this.timestampMillis;
        if (thisTimestamp == otherTimestamp) {
            final int thisType = this.eventType;
            if (thisType == 0) {
                throw null;
            }
            final int thisTypeIndex = thisType - 1;
            if (otherType == 0) {
                throw null;
            }
            final int otherTypeIndex = otherType - 1;
            // Subtracting 1 from both types keeps their order, so this is a plain type comparison.
            if (thisTypeIndex == otherTypeIndex) {
                final String thisPackage = this.packageName;
                // packageName is dereferenced here, so this event's package must not be null.
                if (thisPackage.equals(otherPackage)) {
                    final String otherActivity = appHistoryEvent.activityName;
                    final String thisActivity = this.activityName;
                    if (thisActivity != null && otherActivity != null) {
                        return thisActivity.compareTo(otherActivity);
                    }
                    if (thisActivity == null && otherActivity == null) {
                        return 0;
                    }
                    if (thisActivity == null) {
                        return -1;
                    }
                    return 1;
                }
                return thisPackage.compareTo(otherPackage);
            }
            if (thisTypeIndex < otherTypeIndex) {
                return -1;
            }
            if (thisTypeIndex == otherTypeIndex) {
                return 0;
            }
            return 1;
        }
        if (thisTimestamp < otherTimestamp) {
            return -1;
        }
        if (thisTimestamp == otherTimestamp) {
            return 0;
        }
        return 1;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final AppHistoryEvent appHistoryEvent = (AppHistoryEvent)o;
        // Activity and event names are not compared, so equal events can still differ in those
        // fields.
        if (this.timestampMillis != appHistoryEvent.timestampMillis || !this.packageName.equals(appHistoryEvent.packageName)) {
            return false;
        }
        return this.eventType == appHistoryEvent.eventType;
    }

    @Override
    public final int hashCode() {
        final long timestampMillis = this.timestampMillis;
        final int packageHash = this.packageName.hashCode();
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, the same as
        // Long.hashCode.
        final int timestampHash = (int)(timestampMillis ^ timestampMillis >>> 32);
        final int eventType = this.eventType;
        if (eventType == 0) {
            throw null;
        }
        // Example: package hash h, timestamp 5 and type 2 give (h + 5 * 31) * 31 + 1 = 31h + 4806.
        return (packageHash + timestampHash * 31) * 31 + (eventType - 1);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AppHistoryEvent{packageName='");
        sb.append(this.packageName);
        sb.append('\'');
        sb.append(", eventType=");
        final int eventType = this.eventType;
        // Stays null for 0 or any type above 5, so the text then reads eventType=null.
        String typeName = null;
        if (eventType != 0) {
            if (eventType != 1) {
                if (eventType != 2) {
                    if (eventType != 3) {
                        if (eventType != 4) {
                            if (eventType == 5) {
                                typeName = "APP_TO_FOREGROUND_NO_CLOSE";
                            }
                        }
                        else {
                            typeName = "APP_TO_FOREGROUND";
                        }
                    }
                    else {
                        typeName = "APP_TO_BACKGROUND_MATCH_PACKAGE";
                    }
                }
                else {
                    typeName = "APP_TO_BACKGROUND_ANY";
                }
            }
            else {
                typeName = "IGNORE";
            }
        }
        sb.append(typeName);
        sb.append(", eventTimestampMillis=");
        // The timestamp is printed through DeviceUtils.formatDate rather than as raw milliseconds.
        sb.append(DeviceUtils.formatDate(this.timestampMillis));
        sb.append(", activityName=");
        sb.append(this.activityName);
        sb.append(", eventName='");
        sb.append(this.eventName);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
