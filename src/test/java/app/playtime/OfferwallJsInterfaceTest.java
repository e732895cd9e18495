/*
 * Calls the OfferwallJsInterface methods that the offerwall page uses, taking the instance the
 * activity registered on its WebView under "PrivonorJSI". setUp() resets the SDK, initialises it
 * and opens PrivonorActivity with the catalog intent before every test, so each test starts from a
 * fresh SDK and a loaded page. The shadows in @Config replace the advertising-id and app-set
 * lookups during that start-up. The tests then check the side effects of each JS call on
 * preferences, the database, app ops, WorkManager, the executor, toasts, snackbars, notifications
 * and the WebView.
 */
package app.playtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import io.privonor.protection.ProtectionManager;
import io.privonor.sdk.Playtime;
import io.privonor.sdk.internal.PrivonorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The offerwall page's calls into OfferwallJsInterface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkTestSupport.ShadowAdvertisingIdClient.class, SdkTestSupport.ShadowAppSet.class})
public class OfferwallJsInterfaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrivonorActivity activity;
    private OfferwallJsInterface page;

    @Before
    public void setUp() throws Exception {
        // resetSdk runs first so static SDK state from an earlier test does not carry over into
        // this start-up.
        SdkTestSupport.resetSdk();
        assertNull(SdkTestSupport.initSdk(app, "sdk-hash"));
        activity = Robolectric.buildActivity(PrivonorActivity.class, Playtime.getCatalogIntent(app, null)).setup().get();
        // The page reaches the SDK only through this object, so every test calls it directly as
        // the page's JavaScript would.
        page = (OfferwallJsInterface) shadowOf(activity.webView).getJavascriptInterface("PrivonorJSI");
    }

    @Test
    public void acceptingTheTermsIsStoredAndStartsProtection() throws Exception {
        // authToken is cleared so the wait below can only succeed once AcceptTosTask writes the
        // new value.
        ProtectionManager.authToken = null;
        // Usage stats access is set to allowed before accepting, the state in which the test
        // expects the trigger work to be enqueued.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(page.shouldAskTOS());
        page.acceptTOS(true);
        assertFalse(page.shouldAskTOS());
        // Acceptance is stored under "k" as the current SDK version number, not as a boolean.
        assertEquals(Playtime.getVersion(), PreferenceStore.getInstance(app).getValue("k", Integer.class, 0));
        // AcceptTosTask hands the external user id to the anti-fraud SDK in the background.
        SdkTestSupport.idleUntil(() -> "user-7".equals(ProtectionManager.authToken));
        assertEquals("user-7", ProtectionManager.authToken);
        // Usage tracking starts: WorkManager, set up by its start-up provider, holds the trigger work.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("RUN_TRIGGER").get().get(0).getState());
    }

    @Test
    public void usagePermissionScreenOpensSettingsAndWatchesTheGrant() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED makes usage access count as missing, so shouldAskUsagePermission is true.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertTrue(page.shouldAskUsagePermission());

        page.showUsagePermissionScreen();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Granting usage access while the SDK watches the op brings the user back: it starts an
        // activity on the application that carries source "usage_screen".
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("usage_screen", back.getStringExtra("source"));
        assertFalse(page.shouldAskUsagePermission());
    }

    @Test
    public void preferencesAndConfigAreReadAndWritten() {
        // String and int preferences round-trip through the page. getConfigInt reads "config_"
        // plus the name and falls back to the given default, 5, until that key exists.
        page.setSharedPreferencesString("theme", "dark");
        page.setSharedPreferencesInt("visits", 3);
        assertEquals("dark", page.getSharedPreferencesString("theme", null));
        assertEquals(3, page.getSharedPreferencesInt("visits", 0));
        assertEquals(5, page.getConfigInt("Columns", 5));
        PreferenceStore.getInstance(app).putValue(2, "config_Columns");
        assertEquals(2, page.getConfigInt("Columns", 5));
        // The external user id is the one set up by initSdk, the same value the TOS test waits for
        // in ProtectionManager.
        assertEquals("user-7", page.getExternalUserID());
        assertFalse(page.isFraudBlocked());
    }

    @Test
    public void contextGettersDescribeDeviceOsAndApp() throws Exception {
        // Each context getter returns a JSON string, and the log context nests the OS context
        // under "os".
        assertTrue(new JSONObject(page.getDeviceContext()).has("screen_width_pixels"));
        assertEquals("Android", new JSONObject(page.getOSContext()).getString("name"));
        assertEquals(app.getPackageName(), new JSONObject(page.getAppContext()).getString("app_identifier"));
        assertEquals("Android", new JSONObject(page.getLogContext()).getJSONObject("os").getString("name"));
        // An 8x8 bitmap icon is set for the host package so getAppIcon has an image to encode.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertFalse(page.getAppIcon(null).isEmpty());
    }

    @Test
    public void partnerAppsAndRewardConfigsAreSavedToTheDatabase() {
        // Saving partner apps stores each app together with its nested RewardConfig levels. The
        // install click then adds the click UUID and the click time 1234 to the same row.
        page.savePartnerAppsToDatabase("[{\"AppID\":\"com.partner.one\",\"Title\":\"Partner One\",\"CreativeSetUUID\":\"cs\","
                + "\"TargetingGroupUUID\":\"tg\",\"ClickURL\":\"https://click\",\"ViewURL\":\"https://view\",\"CampaignUUID\":\"cu\","
                + "\"RewardConfig\":[{\"Level\":1,\"Seconds\":60,\"Coins\":10,\"Currency\":\"coins\"},"
                + "{\"Level\":2,\"Seconds\":120,\"Coins\":20,\"Currency\":\"coins\"}]}]");
        page.registerPartnerAppInstallClick("com.partner.one", 1234L, "click-1", "undefined");

        PartnerApp partner = BackendUtils.getPartnerApp(app, "com.partner.one");
        assertEquals("Partner One", partner.appName);
        assertEquals("click-1", partner.clickUuid);
        assertEquals(1234L, partner.installClicked);
        // Levels 1 and 2 give 60 + 120 = 180 seconds up to level 2.
        assertEquals(180L, BackendUtils.sumRewardSeconds(app, 2, "com.partner.one"));

        // The after-install reply replaces the app's levels. Only level 1 with 30 seconds remains,
        // so the maximum is 1 and the sum up to level 2 drops to 30.
        page.saveRewardConfigsAfterInstall("{\"Apps\":{\"com.partner.one\":{\"InstalledAt\":\"2024-05-01T10:00:00.000Z\","
                + "\"UnInstalledAt\":\"\",\"AppTitle\":\"Partner One\",\"AppIconURL\":\"\",\"AppImageURL\":\"\",\"CampaignType\":\"offerwall\"}},"
                + "\"RewardConfigs\":{\"com.partner.one\":[{\"Level\":1,\"Seconds\":30,\"Coins\":5,\"Currency\":\"coins\"}]}}");
        assertEquals(1, BackendUtils.getMaxRewardLevel(app, "com.partner.one").level);
        assertEquals(30L, BackendUtils.sumRewardSeconds(app, 2, "com.partner.one"));
    }

    @Test
    public void clicksAndViewLinksStartTheTrackingLinkLoader() throws Exception {
        // The baseline is read first because tasks from the SDK start-up may already be in the
        // executor's count; each of the three calls is expected to add one task.
        long before = Schedulers.executor.getTaskCount();
        page.onClickInstall("https://click.example/1", "com.partner.one", "tg", "click", "cu");
        page.executeAutoClick("https://click.example/2");
        page.loadViewTrackingLink("https://view.example/3", "com.partner.one");
        // The executor's task count is approximate while a worker takes a task, so it is read until it settles.
        PlaytimeTestSupport.await(() -> Schedulers.executor.getTaskCount() >= before + 3 ? true : null);
    }

    @Test
    public void toastsAndSnackbarsAreShownAndActionsReachThePage() {
        page.showToast("Saved", false);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The snackbar appears asynchronously, so the test idles until a view with the action text
        // "Details" exists. Clicking it evaluates onSnackbarClick with the last argument passed
        // through verbatim, quotes included.
        page.showAdvancedSnackbar("Reward pending", true, "Details", "#FF0000", "'reward'");
        SdkTestSupport.idleUntil(() -> find(activity.getWindow().getDecorView(), "Details") != null);
        find(activity.getWindow().getDecorView(), "Details").performClick();
        assertEquals("onSnackbarClick('reward');", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void notificationsArePostedAndCancelled() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The "offers" channel is created first so the notifications below have a channel to post
        // on.
        page.createNotificationChannel("offers", "Offers", null, NotificationManager.IMPORTANCE_DEFAULT, false, null, null, 0, true, null);
        assertEquals(5, page.showSimpleNotification(5, "offers", "New offer", "Play now", null));
        // Of the long argument list, the 40 near the end is the progress value that the
        // EXTRA_PROGRESS check reads back.
        assertEquals(6, page.showProgressNotification(6, "offers", null, "Level 2", 0, true, 0, false, 0, null, 0, false,
                null, null, true, null, false, 0, false, false, 0, true, 0, 0, 0, null, false, 100, 40, false));

        // Notifications are looked up by the ids the calls returned, which echo the ids passed in.
        Notification simple = shadowOf(manager).getNotification(5);
        assertEquals("New offer", simple.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(40, shadowOf(manager).getNotification(6).extras.getInt(Notification.EXTRA_PROGRESS));
        page.cancelNotification(5);
        assertNull(shadowOf(manager).getNotification(5));
    }

    @Test
    public void aNotificationsBodyAndItsActionKeepTheirOwnExtras() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        page.createNotificationChannel("offers", "Offers", null, NotificationManager.IMPORTANCE_DEFAULT, false, null, null, 0, true, null);
        // The body extras and the action's extras are separate JSON arrays, each turned into
        // extras on its own PendingIntent, so "screen" differs between contentIntent and the first
        // action.
        assertEquals(7, page.showNotification(7, "Play now", null, null, "offers", null, "New offer", 0, true, 0, false, 0, null, 0,
                false, null, null, true, null, false, 0, false, false, 0, true, 0, 0, 0, null, false, "[{\"screen\":\"body\"}]",
                "[{\"icon\":0,\"title\":\"Open\",\"extras\":[{\"screen\":\"action\"}]}]", 0));

        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("body", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("screen"));
        assertEquals("action", shadowOf(shown.actions[0].actionIntent).getSavedIntent().getStringExtra("screen"));
    }

    @Test
    public void refreshReloadsThePageAndCloseEndsTheOfferwall() {
        List<String> closed = new ArrayList<>();
        Playtime.setCatalogListener(new io.privonor.sdk.PlaytimeCatalogListener() {
            @Override
            public void onCatalogOpened(String id) {
            }

            @Override
            public void onCatalogClosed(String id) {
                closed.add(id);
            }
        });
        // lastUrl is cleared on the shadow so the assertion sees only the URL that refreshPage
        // loads, not the one loaded at start-up.
        ReflectionHelpers.setField(shadowOf(activity.webView), "lastUrl", null);
        page.refreshPage();
        assertEquals(PrivonorActivity.BUNDLE_URL + "index.html", shadowOf(activity.webView).getLastLoadedUrl());

        // close finishes the activity and reports the close to the catalog listener with the id
        // "offerwall".
        page.close();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("offerwall"), closed);
    }

    // Depth-first search of the view tree for the first TextView whose text equals the given
    // string; contentEquals also matches styled CharSequence text. Returns null when nothing
    // matches.
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
