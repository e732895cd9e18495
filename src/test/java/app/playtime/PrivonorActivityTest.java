/*
 * Drives PrivonorActivity through Robolectric against the bundle that Playtime.init unpacks. The
 * first test checks that the WebView loads the bundle's index page, exposes OfferwallJsInterface
 * as PrivonorJSI, serves bundle files through its WebViewClient and reports open and close to the
 * catalog listener. The second opens the screen before init and expects the loader to give way to
 * the page once the bundle arrives. The third checks how requests are answered once preference m
 * holds 1.
 */
package app.playtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeCatalogListener;
import io.privonor.sdk.PlaytimeParams;
import io.privonor.sdk.internal.PrivonorActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The offerwall screen serving the bundle the backend delivered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkTestSupport.ShadowAdvertisingIdClient.class, SdkTestSupport.ShadowAppSet.class})
public class PrivonorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> catalogEvents = new ArrayList<>();

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void catalogServesTheBundleAndReportsOpenAndClose() throws Exception {
        assertNull(SdkTestSupport.initSdk(app, "sdk-hash"));
        Intent intent = Playtime.getCatalogIntent(app, new PlaytimeParams.Builder().setPlacement("home").build());
        // setup() carries the activity through create, start and resume.
        ActivityController<PrivonorActivity> controller = Robolectric.buildActivity(PrivonorActivity.class, intent).setup();
        PrivonorActivity activity = controller.get();
        // The listener is only set after setup(), yet the final list still starts with the open
        // event, so the open must be reported after this point.
        Playtime.setCatalogListener(new PlaytimeCatalogListener() {
            @Override
            public void onCatalogOpened(String id) {
                catalogEvents.add("opened " + id);
            }

            @Override
            public void onCatalogClosed(String id) {
                catalogEvents.add("closed " + id);
            }
        });

        String page = PrivonorActivity.BUNDLE_URL + "index.html";
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("PrivonorJSI") instanceof OfferwallJsInterface);
        assertEquals("home", activity.params.placement);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The client answers requests under BUNDLE_URL itself: here it returns status 200 and the
        // bundle's index.html content.
        WebResourceResponse response = client.shouldInterceptRequest(activity.webView, page);
        assertEquals(200, response.getStatusCode());
        assertTrue(read(response.getData()).contains("<h1>Offerwall</h1>"));
        // A path that climbs two levels out of the bundle, toward the app's shared preferences, is
        // answered with 404 and no file.
        assertEquals(404, client.shouldInterceptRequest(activity.webView, PrivonorActivity.BUNDLE_URL + "../../shared_prefs/privonor.xml").getStatusCode());

        // Finishing the page load is what hides the loader view.
        client.onPageFinished(activity.webView, page);
        assertEquals(View.GONE, activity.loader.getVisibility());
        // Tearing the activity down through pause, stop and destroy produces the close event.
        controller.pause().stop().destroy();
        // Both events carry the id offerwall, not the placement home given in the params.
        assertEquals(List.of("opened offerwall", "closed offerwall"), catalogEvents);
    }

    @Test
    public void catalogShowsTheDownloadProgressUntilTheBundleArrives() {
        // Built with no intent and before init, so no bundle exists yet and the WebView stays
        // invisible behind a visible loader.
        PrivonorActivity activity = Robolectric.buildActivity(PrivonorActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.loader.getVisibility());

        assertNull(SdkTestSupport.initSdk(app, "sdk-hash"));

        // Once init delivers the bundle, the same activity fills its progress bar and shows and
        // loads the page without being rebuilt.
        assertEquals(activity.progressBar.getMax(), activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(PrivonorActivity.BUNDLE_URL + "index.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void aUserMarkedAsFraudGetsTheBlockedResponseForOffers() {
        // The value 1 is stored under key m before the activity is created.
        PreferenceStore.getInstance(app).putValue(1, "m");
        PrivonorActivity activity = Robolectric.buildActivity(PrivonorActivity.class).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // With that value stored, the client answers the offers URL itself with 403. The terms URL
        // gets null, which leaves the WebView to load it normally.
        assertEquals(403, client.shouldInterceptRequest(activity.webView, "https://prod.privonor.zone/v1/offers").getStatusCode());
        assertNull(client.shouldInterceptRequest(activity.webView, "https://prod.privonor.zone/legal/terms"));
    }

    // Reads the whole response body as UTF-8 text.
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
