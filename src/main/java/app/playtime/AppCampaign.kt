/*
 * Builds AppCampaign objects from a reward-info JSON payload. parseApps walks every package key
 * under "Apps" and drops entries whose install date is missing or not later than the uninstall
 * date. It then reads per-app fields and, for offerwall campaigns only, collects reward tiers from
 * "RewardConfigs" under the same package name. Each surviving app becomes an AppCampaign that
 * holds its package name and that tier list. A missing required key throws JSONException out of
 * parseApps, so no campaigns are returned from that payload.
 */
package app.playtime

import app.actions.ActionItem
import app.callbacks.ProtectionCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.Date

class AppCampaign(packageName: String?, rewards: List<*>?) : Campaign(packageName, rewards) {

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun parseApps(rewardInfo: JSONObject): ArrayList<AppCampaign> {
            val apps = rewardInfo.getJSONObject("Apps")
            val campaigns = ArrayList<AppCampaign>()
            val keys = apps.keys()
            while (keys.hasNext()) {
                val packageName = keys.next()
                val app = apps.getJSONObject(packageName)
                val rewardMultiplier = app.optJSONObject("IntervalReward")
                // getString throws JSONException when InstalledAt or UnInstalledAt is absent,
                // which aborts the whole parse rather than skipping this app.
                val installedAtDate = DeviceUtils.parseDate(app.getString("InstalledAt"))
                val unInstalledAtDate = DeviceUtils.parseDate(app.getString("UnInstalledAt"))
                // An app is kept only when it has an install date and either no uninstall date or
                // an install date after it. For example, installed on day 10 and uninstalled on
                // day 5 is kept, while installed on day 5 and uninstalled on day 10 is skipped.
                val userInstalledTimestampAfterRegistration =
                    installedAtDate != null && (unInstalledAtDate == null || installedAtDate.after(
                        unInstalledAtDate
                    ))
                if (!userInstalledTimestampAfterRegistration) {
                    continue
                }
                val campaignType = app.optString("CampaignType")
                val appTitle: String = app.getString("AppTitle")
                val appIconUrl: String = app.getString("AppIconURL")
                val appImageUrl: String = app.getString("AppImageURL")
                // Passing null as the fallback makes an absent key give null instead of an empty
                // string.
                val appDescription: String? = app.optString("AppDescription", null)
                val appVideoUrl: String? = app.optString("AppVideoURL", null)
                val inAppPurchase = app.optBoolean("InAppPurchaseEnabled", false)
                val campaignCreationDate: Date? =
                    DeviceUtils.parseDate(app.optString("CampaignCreatedAt", null))
                val multiplier = app.optDouble("Multiplier", 1.0)
                val appCategory: String? = app.optString("AppCategory", null)
                val appPortraitImageUrl: String? = app.optString("PortraitImageURL", null)
                val appPortraitVideoUrl: String? = app.optString("PortraitVideoURL", null)
                val advanceReward: Int = app.optInt("AdvanceRewardCoins", 0)
                // Position falls back to -1 when the key is absent, while the Advance* integers
                // below fall back to 0.
                val position: Int = app.optInt("Position", -1)
                val advanceDailyLimit: Int = app.optInt("AdvanceDailyLimit")
                val advanceTotalLimit: Int = app.optInt("AdvanceTotalLimit")
                val advancePlusCoins: Int = app.optInt("AdvancePlusCoins")
                val advanceRewardedAction: String = app.optString("AdvancePlusRewardedAction")
                val advancePlusActionDescription: String =
                    app.optString("AdvancePlusActionDescription")
                val advancePlusObject: JSONObject? = app.optJSONObject("AdvancePlus")
                if (null != advancePlusObject) {
                    val advancePlusTotalCoins = advancePlusObject.optInt("TotalCoins")

                    val sequential = ArrayList<ActionItem>()
                    val bonus = ArrayList<ActionItem>()

                    // Pairs each optional JSON array with the list it fills, so both action kinds
                    // share one loop. A missing array leaves its list empty.
                    for ((jsonArray, items) in arrayOf(
                        advancePlusObject.optJSONArray("SequentialActions") to sequential,
                        advancePlusObject.optJSONArray("BonusActions") to bonus
                    )) {
                        jsonArray?.let {
                            for (i in 0 until it.length()) {
                                val item = it.getJSONObject(i)
                                items.add(ActionItem(item))
                            }
                        }
                    }

                    val highestBonusEvent: Int = advancePlusObject.optInt("HighestBonusEventCoins")

                    val highestSequentialEvent: Int = advancePlusObject.optInt("HighestSequentialEventCoins")
                }

                // Non-offerwall campaigns keep this immutable empty list.
                var rewards: List<SortableEntry> = Collections.emptyList()
                // Only the exact string "offerwall" selects tier parsing. An absent CampaignType
                // reads as an empty string and falls through.
                if ("offerwall" == campaignType) {
                    // getJSONObject and getJSONArray throw if RewardConfigs or this package's
                    // entry is missing, so every offerwall app needs a matching config array.
                    val rewardInfoJSONArray = rewardInfo.getJSONObject("RewardConfigs")
                        .getJSONArray(packageName)
                    rewards = ArrayList(rewardInfoJSONArray.length())
                    for (i in 0 until rewardInfoJSONArray.length()) {
                        val rewardJSONObject = rewardInfoJSONArray.getJSONObject(i)
                        val level: Int = rewardJSONObject.getInt("Level")
                        val seconds: Long = rewardJSONObject.getLong("Seconds")
                        val coins: Long = rewardJSONObject.getLong("Coins")
                        val currency: String = rewardJSONObject.optString("Currency")
                        val taskRewardItem =
                            SortableEntry(level, seconds, coins, currency)
                        (rewards as ArrayList<SortableEntry>).add(taskRewardItem)
                    }
                }

                // StreakInfo is optional, but once it is present, LastAchievedDay, Failed and
                // CoinSettings are required and their absence throws.
                val streakInfoJson: JSONObject? = app.optJSONObject("StreakInfo")
                if (streakInfoJson != null) {
                    val lastAchievedDay: Int = streakInfoJson.getInt("LastAchievedDay")
                    val failed: Boolean = streakInfoJson.getBoolean("Failed")
                    val coinSettings = ArrayList<ProtectionCallback>()
                    val coinSettingsJson: JSONArray = streakInfoJson.getJSONArray("CoinSettings")
                    for (i in 0 until coinSettingsJson.length()) {
                        val coinSettingsJsonObject: JSONObject = coinSettingsJson.getJSONObject(i)
                        val coinSettingItem =
                            ProtectionCallback(27)
                        // getInt throws when Day or Coins is missing from any coin-setting entry,
                        // which aborts parsing.
                        coinSettingsJsonObject.getInt("Day")
                        coinSettingsJsonObject.getInt("Coins")
                        coinSettings.add(coinSettingItem)
                    }
                }
                // The campaign is built from only the package name and the tier list.
                val appCampaign = AppCampaign(
                    packageName,
                    rewards,
                )
                campaigns.add(appCampaign)
            }
            return campaigns
        }
    }
}
