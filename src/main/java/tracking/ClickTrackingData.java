package tracking;

import app.playtime.PartnerApp;
import app.playtime.BackendUtils;
import app.playtime.ClickInfo;

import io.privonor.sdk.internal.PrivonorActivity;

import java.util.Collections;

/**
 * An S2S install click in flight: what the page sent, and the click the backend answered with.
 */
public final class ClickTrackingData {
    public PrivonorActivity activity;
    public String appId;
    public String clickUrl;
    public String creativeSetUUID;
    public String campaignUuid;
    public String clickUuid;

    /** Stores the click on the partner app, so its install is attributed, and opens the store link. */
    public void handleResponse(ClickInfo clickInfo) {
        clickUuid = clickInfo.clickUuid;
        PartnerApp partnerApp = BackendUtils.getPartnerApp(activity, appId);
        if (partnerApp != null) {
            partnerApp.clickUuid = clickUuid;
            partnerApp.installClicked = System.currentTimeMillis();
            campaignUuid = partnerApp.campaignUuid;
            BackendUtils.insertPartnerApps(activity, Collections.singletonList(partnerApp));
        }
        BackendUtils.openUrlInPackage(activity, clickInfo.marketLink, null);
    }
}
