package app.playtime;

import android.content.Context;

import com.bralalin.vstar.R;

/**
 * A reward to tell the user about: the amount already formatted, its currency and the app it was
 * earned in.
 */
public final class RewardProgress {
    public final int kind;
    public String amount;
    public String currency;
    public String appName;
    public String campaignId;

    public RewardProgress(int kind) {
        this.kind = kind;
    }

    public String getRewardAmount() {
        return amount;
    }

    public String getTitle(Context context) {
        return context.getString(R.string.privonor_sdk_reward_title, amount, currency, appName);
    }

    public String getOfferwallTitle(Context context) {
        return context.getString(R.string.privonor_sdk_reward_offerwall_title, amount, currency);
    }
}
