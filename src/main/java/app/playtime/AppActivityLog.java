/*
 * Holds one interval during which an app was in use, as package name plus start and stop times in
 * milliseconds, with partner and sending flags and an update time. isValidInterval decides whether
 * an interval is kept, and toBundle packs the stored fields into a Bundle. Ordering follows start
 * time alone, while equality and hashing use start time and package name together. The start-only
 * constructor leaves stop at zero, so such an entry fails validation until stop is set.
 */
package app.playtime;

import android.os.Bundle;
import android.text.TextUtils;

public final class AppActivityLog implements Comparable {
    public String activityName;
    public boolean isPartnerApp;
    public boolean isSending;
    public String packageName;
    public long start;
    public long stop;
    public String transactionId;
    public long updatedAt;

    public AppActivityLog() {
    }

    public AppActivityLog(String packageName, long start, long stop) {
        this.packageName = packageName;
        this.start = start;
        this.stop = stop;
    }

    public AppActivityLog(long start, String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.start = start;
        this.stop = 0;
    }

    /**
     * Checks run in order and the first match decides: missing package name, a span under one
     * second in either direction, any time after now, then a positive start strictly before stop.
     * Example: start 5000, stop 5500 is filtered as empty; start 2000, stop 1000 passes the length
     * check but fails start < stop and is logged as invalid.
     */
    public final boolean isValidInterval() {
        boolean result = false;
        if (TextUtils.isEmpty(this.packageName)) {
            SdkLogger.logWarning("Playtime", "isValidInterval: Filtered Interval without package name - " + toString());
        } else if (Math.abs(this.stop - this.start) < 1000) {
            SdkLogger.logWarning("Playtime", "isValidInterval: Filtered Empty Interval - " + toString());
        } else if (this.start > System.currentTimeMillis() || this.stop > System.currentTimeMillis()) {
            // intervals reaching into the future are dropped without logging
        } else if (this.start > 0 && this.start < this.stop) {
            result = true;
        } else {
            SdkLogger.logWarning("Playtime", "isValidInterval: Filtered Invalid Interval - " + toString());
        }
        return result;
    }

    /**
     * activityName is not among the seven keys written; the capacity of 7 matches that count.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle(7);
        bundle.putString("package_name", this.packageName);
        bundle.putLong("start", this.start);
        bundle.putLong("stop", this.stop);
        bundle.putBoolean("is_partner_app", this.isPartnerApp);
        bundle.putBoolean("is_sending", this.isSending);
        bundle.putString("transaction_id", this.transactionId);
        bundle.putLong("updated_at", this.updatedAt);
        return bundle;
    }

    @Override
    public final int compareTo(Object other) {
        AppActivityLog appActivityLog = (AppActivityLog) other;
        // Two logs with the same start compare as 0 even when their packages differ.
        return appActivityLog == null ? 1 : this.start < appActivityLog.start ? -1 : this.start == appActivityLog.start ? 0 : 1;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if (this == other) {
            result = true;
        } else if (other == null || getClass() != other.getClass()) {
        } else {
            AppActivityLog appActivityLog = (AppActivityLog) other;
            if (this.start == appActivityLog.start) {
                result = DeviceUtils.objectsEqual(this.packageName, appActivityLog.packageName);
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit start into an int by XOR of its two halves and mixes in the package
        // hash, the same two fields equals compares, so equal logs hash alike.
        return (((this.packageName != null ? this.packageName.hashCode() : 0) * 31) + ((int) (this.start ^ (this.start >>> 32))));
    }

    @Override
    public final String toString() {
        String activityName = this.activityName;
        // If formatting a timestamp throws, the fallback text shows start and stop as raw
        // millisecond numbers.
        try {
            return "AppActivityLog{packageName='" + this.packageName + '\'' + ", activityName=" + activityName + ", start=" + DeviceUtils.formatDate(this.start) + ", stop=" + DeviceUtils.formatDate(this.stop) + ", isPartnerApp=" + this.isPartnerApp + ", isSending=" + this.isSending + '}';
        } catch (Exception e) {
            SdkLogger.logWarnWithCause("Playtime", "Exception in AppActivityLog#toString", e);
            return "AppActivityLog{packageName='" + this.packageName + '\'' + ", activityName=" + activityName + ", start=" + this.start + ", stop=" + this.stop + ", isPartnerApp=" + this.isPartnerApp + ", isSending=" + this.isSending + '}';
        }
    }
}
