/*
 * Checks that a package install and the backend's sync reply each end a pending partner-app check.
 * The first test stores a partner app with a click id, installs its package in the shadow package
 * manager and hands PartnerAppReceiver a PACKAGE_ADDED broadcast while AsyncTasks run inline. The
 * second test calls AppSyncRequest's reply and error handlers directly. Both expect
 * PartnerAppReceiver.pendingChecks, which PlaytimeTestSupport.setUp clears, to end empty.
 */
package app.playtime;

import static app.playtime.PlaytimeTestSupport.PARTNER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import app.sentry.HttpError;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PartnerAppReceiverTest {
    private static final String CLICK = "1b4e28ba-2fa1-11d2-883f-0016d3cca427";

    @Test
    public void installOfClickedPartnerAppIsReportedAndSynced() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PlaytimeTestSupport.partnerApp(ctx, false, CLICK);
        PlaytimeTestSupport.installPackage(ctx, PARTNER);
        // AsyncTasks now run on the calling thread, so the receiver's background work is done by
        // the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The data URI names the package in the package:<name> form that a PACKAGE_ADDED broadcast
        // carries.
        new PartnerAppReceiver().onReceive(ctx, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PARTNER)));
        shadowOf(Looper.getMainLooper()).idle();

        // The install event is only visible in the SDK log, which setUp pointed at a fresh temp
        // file.
        assertTrue(PlaytimeTestSupport.log().contains("event Internal(name=app_installed"));
        assertTrue(PartnerAppReceiver.pendingChecks.isEmpty());
    }

    @Test
    public void syncReplyStoresClicksAndAppListAndAFailedSyncEndsTheCheckToo() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PlaytimeTestSupport.partnerApp(ctx, false, null);
        PartnerApp rejected = PlaytimeTestSupport.partnerApp(ctx, false, "rejected-click");
        // partnerApp stored this row under PARTNER, and renaming it and inserting it again adds a
        // row for com.other.app that carries the click the reply rejects.
        rejected.packageName = "com.other.app";
        BackendUtils.insertPartnerApps(ctx, Collections.singletonList(rejected));
        AppListEntry installed = new AppListEntry();
        installed.packageName = PARTNER;
        List<AppListEntry> apps = Collections.singletonList(installed);

        // A pending check with a null second member gives the reply handler a check to end.
        PartnerAppReceiver.pendingChecks.add(new Pair<>(ctx, null));
        // The reply maps PARTNER to CLICK and rejects rejected-click. That is why the assertions
        // expect CLICK on PARTNER's row, an empty click id on com.other.app and only PARTNER in
        // the AppList table.
        new AppSyncRequest(ctx, new AppSyncCallback(ctx, null), ctx, apps).logObject(new JSONObject(
                "{\"Apps\":{\"" + PARTNER + "\":{\"ClickUUID\":\"" + CLICK + "\"}},\"RejectedClicks\":[\"rejected-click\"]}"));

        assertEquals(CLICK, BackendUtils.getPartnerApp(ctx, PARTNER).clickUuid);
        assertTrue(BackendUtils.getPartnerApp(ctx, PARTNER).installClicked > 0);
        assertEquals("", BackendUtils.getPartnerApp(ctx, "com.other.app").clickUuid);
        assertEquals(Collections.singleton(PARTNER), PlaytimeTestSupport.packages(ctx, "AppList"));
        assertTrue(PartnerAppReceiver.pendingChecks.isEmpty());

        // The error path must clear pending checks just as the reply path does, shown here with a
        // 500 from the backend.
        PartnerAppReceiver.pendingChecks.add(new Pair<>(ctx, null));
        new AppSyncRequest(ctx, new AppSyncCallback(ctx, null), ctx, apps).handleError(new HttpError("server down", 500));
        assertTrue(PartnerAppReceiver.pendingChecks.isEmpty());
    }
}
