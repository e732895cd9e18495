/*
 * Checks Surf, the in-app browser. It loads the url extra in its WebView and closes on its close
 * button. A WebView download first asks in a dialog and, on yes, queues the file with
 * DownloadManager. With cred set to "alt", Surf instead hands the page to a Custom Tab and
 * finishes.
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.bralalin.vstar.helper.Surf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SurfTest {

    /**
     * The same terms URL that Splash opens in Surf.
     */
    private static final String URL = "https://localhost/terms";

    private Surf open(Intent intent) {
        // setClass gives an extras-only intent its component, so every test's intent targets Surf.
        return Robolectric.buildActivity(Surf.class, intent.setClass(RuntimeEnvironment.getApplication(), Surf.class)).setup().get();
    }

    @Test
    public void loadsThePageAndCloses() {
        Surf surf = open(new Intent().putExtra("url", URL));
        WebView webView = surf.findViewById(R.id.surf_webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        surf.findViewById(R.id.surf_close).performClick();
        assertTrue(surf.isFinishing());
    }

    @Test
    public void aDownloadAsksThenHandsTheFileToTheDownloadManager() {
        Surf surf = open(new Intent().putExtra("url", URL));
        WebView webView = surf.findViewById(R.id.surf_webView);
        // The arguments are url, user agent, content disposition, MIME type and length; the user
        // agent and disposition are empty here.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://localhost/f/app.apk", "", "", "application/octet-stream", 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Yes queues exactly one DownloadManager request for the download url.
        dialog.findViewById(R.id.dialog_quit_yes).performClick();
        DownloadManager manager = surf.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("https://localhost/f/app.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void aSecondDownloadsDialogNamesTheSecondFile() {
        Surf surf = open(new Intent().putExtra("url", URL));
        WebView webView = surf.findViewById(R.id.surf_webView);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://localhost/f/app.apk", "", "", "application/octet-stream", 10);
        // No dismisses the first dialog, so the next check reads a dialog opened for the second
        // download.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quit_no).performClick();
        shadowOf(webView).getDownloadListener().onDownloadStart("https://localhost/f/guide.pdf", "", "", "application/pdf", 10);
        TextView desc = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quit_desc);
        // The text must name guide.pdf, not app.apk, so it is built anew for each download.
        assertTrue(desc.getText().toString().contains("guide.pdf"));
    }

    @Test
    public void altOffersOpenInACustomTab() {
        Surf surf = open(new Intent().putExtra("url", URL).putExtra("cred", "alt"));
        Intent tab = shadowOf(surf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(URL, tab.getDataString());
        // EXTRA_SESSION is the extra that CustomTabsIntent puts on every intent it builds, so it
        // marks a Custom Tab launch.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // Surf finishes after handing the page off.
        assertTrue(surf.isFinishing());
    }
}
