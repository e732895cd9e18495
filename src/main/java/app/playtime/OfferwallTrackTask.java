/*
 * Deferred action that reports reward progress for a partner app, choosing between a notification
 * and a toast. A push message whose appId matches the partner's package gives a notification
 * carrying that message. Otherwise apps targeting an SDK above 29 get a notification without
 * message, and older targets get a toast with icons. invoke always returns null.
 */
package app.playtime;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class OfferwallTrackTask implements Function0 {

    @Override
    public final Object invoke() {
        PushMessage pushMessage = this.message;
        PartnerApp partnerApp = this.partnerApp;
        Context context = this.context;
        RewardProgress rewardProgress = this.rewardProgress;
        long timestamp = this.timestamp;
        // A null message, a null appId or an appId naming another package all take this branch.
        if (pushMessage == null || pushMessage.appId == null || !pushMessage.appId.equals(partnerApp.packageName)) {
            if (DeviceUtils.isTargetSdkAbove29(context)) {
                // No notification is shown when the partner has no package name.
                if (!(partnerApp.packageName == null)) {
                    BackendUtils.showRewardNotification(timestamp, null, partnerApp, rewardProgress, context, "offerwall");
                }
            } else {
                // The campaign id is written into the shared progress before the toast reads it.
                rewardProgress.campaignId = this.campaignId;
                BackendUtils.showRewardToastWithIcons(context, partnerApp.packageName, rewardProgress);
            }
            return null;
        } else if (partnerApp.packageName == null) {
            return null;
        } else {
            BackendUtils.showRewardNotification(timestamp, pushMessage, partnerApp, rewardProgress, context, "offerwall");
            return null;
        }
    }

    public final long timestamp;
    public final String campaignId;
    public final PushMessage message;
    public final PartnerApp partnerApp;
    public final Context context;
    public final RewardProgress rewardProgress;

    public OfferwallTrackTask(long timestamp, PushMessage pushMessage, PartnerApp partnerApp, RewardProgress rewardProgress, Context context, String campaignId) {
        this.message = pushMessage;
        this.partnerApp = partnerApp;
        this.context = context;
        this.rewardProgress = rewardProgress;
        this.timestamp = timestamp;
        this.campaignId = campaignId;
    }
}
