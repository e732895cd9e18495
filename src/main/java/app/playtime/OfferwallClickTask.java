/*
 * Deferred action that shows an offerwall reward notification for a partner app when the push
 * message targets that app. invoke always returns null, and nothing is shown unless the message's
 * appId equals the partner's package name.
 */
package app.playtime;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class OfferwallClickTask implements Function0 {

    @Override
    public final Object invoke() {
        PushMessage message = this.message;
        String appId = this.message.appId;
        if (appId != null && appId.equals(this.partnerApp.packageName) && this.partnerApp.packageName != null) {
            // Timestamp 0 is passed together with the message itself.
            BackendUtils.showRewardNotification(0L, message, this.partnerApp, this.rewardProgress, this.context, "offerwall");
            return null;
        }
        return null;
    }

    public final PushMessage message;
    public final PartnerApp partnerApp;
    public final Context context;
    public final RewardProgress rewardProgress;

    public OfferwallClickTask(PushMessage pushMessage, PartnerApp partnerApp, Context context, RewardProgress rewardProgress) {
        this.message = pushMessage;
        this.partnerApp = partnerApp;
        this.context = context;
        this.rewardProgress = rewardProgress;
    }
}
