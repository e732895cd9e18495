/*
 * Mutable entry for one installed package that converts to a four-key Bundle; its identity rests
 * on package name and install time only.
 */
package app.playtime;

import android.os.Bundle;

public final class AppListEntry
{
    public String packageName;
    public long installedAt;
    public int flags;
    public long secondsSum;

    public final Bundle toBundle() {
        // A capacity of 4 matches the four keys written below.
        final Bundle bundle = new Bundle(4);
        bundle.putString("package_name", this.packageName);
        bundle.putLong("installed_at", this.installedAt);
        bundle.putInt("flags", this.flags);
        bundle.putLong("seconds_sum", this.secondsSum);
        return bundle;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final AppListEntry appListEntry = (AppListEntry)o;
        // flags and secondsSum are ignored, so entries that differ only there are equal;
        // packageName must be non-null.
        return this.installedAt == appListEntry.installedAt && this.packageName.equals(appListEntry.packageName);
    }

    @Override
    public final int hashCode() {
        final int hashCode = this.packageName.hashCode();
        final long installedAt = this.installedAt;
        return hashCode * 31 + (int)(installedAt ^ installedAt >>> 32);
    }
}
