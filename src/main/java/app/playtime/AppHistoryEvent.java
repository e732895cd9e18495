package app.playtime;

/**
 * An app event that sorts by time. Ties are broken so that events in the same millisecond still
 * have a fixed order.
 */
public final class AppHistoryEvent implements Comparable {
    public final String packageName;
    public final long timestampMillis;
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
    public final int compareTo(final Object o) {
        final AppHistoryEvent appHistoryEvent = (AppHistoryEvent)o;
        final long timestampMillis = appHistoryEvent.timestampMillis;
        final String packageName = appHistoryEvent.packageName;
        final int eventType = appHistoryEvent.eventType;
        final long n = this.timestampMillis;
        if (n == timestampMillis) {
            final int eventType2 = this.eventType;
            // Event type 0 throws here and in hashCode, so valid types start at 1.
            if (eventType2 == 0) {
                throw null;
            }
            // Subtracting 1 from both sides keeps the order of the types.
            final int n3 = eventType2 - 1;
            if (eventType == 0) {
                throw null;
            }
            final int n4 = eventType - 1;
            if (n3 == n4) {
                final String packageName2 = this.packageName;
                if (packageName2.equals(packageName)) {
                    // Events with a null activity name sort before named ones.
                    final String activityName = appHistoryEvent.activityName;
                    final String activityName2 = this.activityName;
                    if (activityName2 != null && activityName != null) {
                        return activityName2.compareTo(activityName);
                    }
                    if (activityName2 == null && activityName == null) {
                        return 0;
                    }
                    if (activityName2 == null) {
                        return -1;
                    }
                    return 1;
                }
                return packageName2.compareTo(packageName);
            }
            // Equal types returned above, so only less or greater reaches this point.
            if (n3 < n4) {
                return -1;
            }
            if (n3 == n4) {
                return 0;
            }
            return 1;
        }
        // Different timestamps decide alone, earlier first.
        if (n < timestampMillis) {
            return -1;
        }
        if (n == timestampMillis) {
            return 0;
        }
        return 1;
    }

    /**
     * This ignores the activity and event names, so compareTo can return non-zero for two events
     * that are equal here.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final AppHistoryEvent appHistoryEvent = (AppHistoryEvent)o;
        if (this.timestampMillis != appHistoryEvent.timestampMillis || !this.packageName.equals(appHistoryEvent.packageName)) {
            return false;
        }
        return this.eventType == appHistoryEvent.eventType;
    }

    @Override
    public final int hashCode() {
        final long timestampMillis = this.timestampMillis;
        final int hashCode = this.packageName.hashCode();
        // Folds the 64-bit timestamp into 32 bits. Example: 0x1_00000002 gives 1 ^ 2 = 3.
        final int n = (int)(timestampMillis ^ timestampMillis >>> 32);
        final int eventType = this.eventType;
        if (eventType == 0) {
            throw null;
        }
        // Uses only package, timestamp and type, the same fields equals compares.
        return (hashCode + n * 31) * 31 + (eventType - 1);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AppHistoryEvent{packageName='");
        sb.append(this.packageName);
        sb.append('\'');
        sb.append(", eventType=");
        final int eventType = this.eventType;
        String string = null;
        // Type 0, or any value above 5, is printed as null.
        if (eventType != 0) {
            if (eventType != 1) {
                if (eventType != 2) {
                    if (eventType != 3) {
                        if (eventType != 4) {
                            if (eventType == 5) {
                                string = "APP_TO_FOREGROUND_NO_CLOSE";
                            }
                        }
                        else {
                            string = "APP_TO_FOREGROUND";
                        }
                    }
                    else {
                        string = "APP_TO_BACKGROUND_MATCH_PACKAGE";
                    }
                }
                else {
                    string = "APP_TO_BACKGROUND_ANY";
                }
            }
            else {
                string = "IGNORE";
            }
        }
        sb.append(string);
        sb.append(", eventTimestampMillis=");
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
