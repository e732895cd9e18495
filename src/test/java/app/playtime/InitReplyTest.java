/*
 * Feeds backend JSON replies straight into the SDK's callback classes through logObject or
 * handleError. Each test then checks what lands in PreferenceStore, the SDK tables and the
 * notification manager. Each test starts from PlaytimeTestSupport.setUp() and sets up partner rows
 * or installed packages first. The integer given to ApiResponseHandler and CallbackHandler differs
 * with the kind of reply each test sends.
 */
package app.playtime;

import static app.playtime.PlaytimeTestSupport.PARTNER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import app.sentry.HttpError;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.internal.PrivonorActivity;
import tracking.ClickTrackingData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitReplyTest {

    @Test
    public void initReplyKeepsTheHostedBundleAndSyncsTheAppList() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PreferenceStore prefs = PreferenceStore.getInstance(ctx);
        // com.gone.app is in the stored app list but not installed, so the sync after the init
        // reply must drop it.
        AppListEntry gone = new AppListEntry();
        gone.packageName = "com.gone.app";
        BackendUtils.insertAppList(ctx, Collections.singletonList(gone));
        PlaytimeTestSupport.installPackage(ctx, PARTNER);

        new SdkInitCallback(PlaytimeManager.getBackend(), ctx, ctx, new PlaytimeOptions(), new AppListChanges(ctx))
                .logObject(new JSONObject("{\"HostedBundleURL\":\"https://cdn.example/ow/index.html\",\"Config\":{\"UseHostedBundle\":true,\"Currency\":\"gems\"}}"));

        // HostedBundleURL is kept under "al", and each Config entry under "config_" plus its key.
        assertEquals("https://cdn.example/ow/index.html", prefs.getValue("al", String.class, null));
        assertEquals("gems", prefs.getValue("config_Currency", String.class, null));
        // After the sync the AppList table holds exactly the installed packages: the partner and
        // the host app itself.
        assertEquals(new HashSet<>(Arrays.asList(PARTNER, ctx.getPackageName())), PlaytimeTestSupport.packages(ctx, "AppList"));
    }

    @Test
    public void previouslyInstalledCampaignsAreStoredWithTheirRewardLevels() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();

        new ApiResponseHandler(ctx, ctx, 2).logObject(new JSONObject("{\"Apps\":{\"" + PARTNER + "\":{\"AppTitle\":\"Partner\","
                + "\"InstalledAt\":\"2024-01-02T03:04:05.000Z\",\"CampaignType\":\"advance\"}},\"RewardConfigs\":{\"" + PARTNER
                + "\":[{\"Level\":1,\"Seconds\":60,\"Coins\":10,\"Currency\":\"coins\"},{\"Level\":2,\"Seconds\":120,\"Coins\":20,\"Currency\":\"coins\"}]}}"));

        // The partner row is created from the reply alone and marked installed, with InstalledAt
        // parsed from its UTC ISO timestamp to epoch milliseconds.
        PartnerApp app = BackendUtils.getPartnerApp(ctx, PARTNER);
        assertTrue(app.installed);
        assertEquals("Partner", app.appName);
        assertEquals("advance", app.campaignType);
        assertEquals(1704164645000L, app.installedAt);
        // The two levels give cumulative 60 and 180 seconds, so 200 seconds is level 2.
        assertEquals(2, BackendUtils.getRewardLevelForCumulativeSeconds(ctx, PARTNER, 200).level);
    }

    @Test
    public void pirProgressShowsTheRewardAndMarksTheApp() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PlaytimeTestSupport.partnerApp(ctx, true, null);

        new CallbackHandler(PlaytimeManager.getBackend(), ctx, ctx, 0)
                .logObject(new JSONObject("{\"Apps\":[{\"AppID\":\"" + PARTNER + "\",\"Coins\":5,\"AppName\":\"Partner\"}]}"));

        // A progress reward of 5 coins posts a "+5 rewards from" notification titled with the app
        // name and sets hideEngagementNotif on the partner row.
        assertTrue(BackendUtils.getPartnerApp(ctx, PARTNER).hideEngagementNotif);
        assertEquals("+5 rewards from Partner", shadowOf(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void appUsagesAreStoredAndAMissingUserCountsAsDone() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PreferenceStore prefs = PreferenceStore.getInstance(ctx);
        PlaytimeTestSupport.partnerApp(ctx, true, null);

        // The usage map stores 1234 as the partner's usage, and the handler marks the fetch done
        // under "an".
        new CallbackHandler(new AppDataFetchTask(prefs), ctx, ctx, 2).logObject(new JSONObject("{\"AppUsages\":{\"" + PARTNER + "\":1234}}"));
        assertEquals(1234, BackendUtils.getPartnerApp(ctx, PARTNER).usage);
        assertEquals(true, prefs.getValue("an", Boolean.class, false));

        // A 404 reply also ends with "an" set, so the flag is cleared first to prove that the
        // error path writes it.
        prefs.putValue(false, "an");
        HttpError notFound = new HttpError("no usages", 404);
        new CallbackHandler(new AppDataFetchTask(prefs), ctx, ctx, 2).handleError(notFound);
        assertEquals(true, prefs.getValue("an", Boolean.class, false));
    }

    @Test
    public void s2sClickReplyStoresTheClickAndOpensTheStoreElseTellsThePage() throws Exception {
        Context ctx = PlaytimeTestSupport.setUp();
        PlaytimeTestSupport.partnerApp(ctx, false, null);
        PlaytimeTestSupport.installStore(ctx);
        PrivonorActivity activity = Robolectric.buildActivity(PrivonorActivity.class).setup().get();
        ClickTrackingData click = new ClickTrackingData();
        click.activity = activity;
        click.appId = PARTNER;

        // The click reply's ClickUUID is stored on the partner row, and its MarketLink is opened
        // from the activity.
        new CallbackHandler(activity, click, "creative-set", 3).logObject(
                new JSONObject("{\"ClickUUID\":\"click-1\",\"MarketLink\":\"market://details?id=" + PARTNER + "\"}"));
        assertEquals("click-1", BackendUtils.getPartnerApp(ctx, PARTNER).clickUuid);
        assertEquals(Uri.parse("market://details?id=" + PARTNER), shadowOf(activity).getNextStartedActivity().getData());

        // The page's own S2S click: the backend's empty reply names no click, so the page is told it failed.
        ((OfferwallJsInterface) shadowOf(activity.webView).getJavascriptInterface("PrivonorJSI")).trackS2SClick("https://prod.backend.example/s2s", "creative-set", PARTNER);
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().startsWith("document.onS2SClickFailed"));
    }
}
