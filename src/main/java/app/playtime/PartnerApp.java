/*
 * Holds one partner-app row in fields that mirror the PartnerApp table's columns, and toBundle
 * copies all of them into a Bundle keyed by the column names.
 */
package app.playtime;

import android.os.Bundle;

/**
 * One row of the PartnerApp table: a partner app the offerwall promotes, its click and view
 * tracking and the usage rewarded so far.
 */
public final class PartnerApp {
    public String packageName;
    public long installClicked;
    public boolean installed;
    public String clickUuid;
    public String viewUuid;
    public String creativeSetUuid;
    public String targetingGroupUuid;
    public String clickUrl;
    public String viewUrl;
    public String campaignUuid;
    public long usage;
    public long lastRewardTime;
    public String appName;
    public long installedAt;
    public int postInstallRewardCoins;
    public boolean hideEngagementNotif;
    public String campaignType;

    /** The keys of DatabaseContentProvider's insert_partner_app. */
    public final Bundle toBundle() {
        // The capacity of 17 matches the seventeen keys put below; a key added without raising it
        // only makes the Bundle grow.
        Bundle b = new Bundle(17);
        // Each key is spelled exactly as its PartnerApp column in DatabaseHelper.
        b.putString("package_name", packageName);
        b.putLong("install_clicked", installClicked);
        b.putBoolean("installed", installed);
        b.putString("click_uuid", clickUuid);
        b.putString("view_uuid", viewUuid);
        b.putString("creative_set_uuid", creativeSetUuid);
        b.putString("targeting_group_uuid", targetingGroupUuid);
        b.putString("click_url", clickUrl);
        b.putString("view_url", viewUrl);
        b.putString("campaign_uuid", campaignUuid);
        b.putLong("usage", usage);
        b.putLong("last_reward_time", lastRewardTime);
        b.putString("app_name", appName);
        b.putLong("installed_at", installedAt);
        // Stored with putInt, unlike the other numbers, so a reader must fetch it with getInt;
        // getLong on this key returns 0.
        b.putInt("post_install_reward_coins", postInstallRewardCoins);
        b.putBoolean("hide_engagement_notif", hideEngagementNotif);
        b.putString("campaign_type", campaignType);
        return b;
    }
}
