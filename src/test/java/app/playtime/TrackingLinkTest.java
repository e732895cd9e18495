/*
 * Runs TrackingLinkLoader on the SDK executor against a live PrivonorActivity and steps its
 * WebView by hand through a redirect, an unsupported intent link and a certificate error. It
 * checks that the loader settles on the intent's market fallback, passes it to the offerwall page
 * through evaluated JavaScript, starts an activity for it and stops running. It also checks that a
 * bad certificate cancels the load.
 */
package app.playtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.privonor.sdk.internal.PrivonorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingLinkTest {

    @Test
    public void installClickFollowsRedirectsToTheStoreAndTellsThePage() throws Exception {
        PlaytimeTestSupport.setUp();
        PrivonorActivity activity = Robolectric.buildActivity(PrivonorActivity.class).setup().get();
        TrackingLinkLoader loader = new TrackingLinkLoader(activity, "https://click.example/c", 1);

        Schedulers.executor.submit(loader);

        // The loader runs on the executor, so await keeps idling the main looper until webViewRef
        // holds the loader's WebView.
        WebView view = PlaytimeTestSupport.await(() -> loader.webViewRef.get());
        assertEquals("https://click.example/c", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The redirect is loaded in the same WebView, so the chain can be followed to its end.
        client.shouldOverrideUrlLoading(view, "https://redirect.example/r");
        assertEquals("https://redirect.example/r", shadowOf(view).getLastLoadedUrl());
        // An intent link that the WebView cannot open falls back to its browser URL.
        client.onReceivedError(view, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "unsupported",
                "intent://details?id=com.partner.app#Intent;scheme=market;S.browser_fallback_url=market://details?id=com.partner.app;end");

        assertEquals("document.onTrackingLinkLoaded && document.onTrackingLinkLoaded('market://details?id=com.partner.app');",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
        // The same market URL is also started as an activity from the offerwall activity.
        assertEquals(Uri.parse("market://details?id=com.partner.app"), shadowOf(activity).getNextStartedActivity().getData());
        // Reaching a final link ends the loader's run.
        assertFalse(loader.running);
        // A page with a bad certificate is not loaded.
        boolean[] cancelled = {false};
        // Only cancel is overridden, to record whether the client refuses the page instead of
        // proceeding.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://bad.example/"));
        assertTrue(cancelled[0]);
    }
}
