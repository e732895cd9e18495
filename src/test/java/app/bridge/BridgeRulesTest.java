package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.SplashCallback;

import com.android.volley.VolleyError;
import com.bralalin.vstar.R;
import com.bralalin.vstar.Splash;
import com.bralalin.vstar.helper.Surf;

import java.util.HashMap;
import java.util.Map;

import libraries.LibraryRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.preference.PreferenceManager;

/** The bridge rules that run without a hidden table, as the screens wire them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeRulesTest {

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void surfKeepsWebPagesAndHandsOtherSchemesToTheirApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Surf.class).putExtra("url", "https://localhost/offer");
        Surf surf = Robolectric.buildActivity(Surf.class, intent).setup().get();
        WebView webView = surf.findViewById(R.id.surf_webView);
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://localhost/next")));
        assertNull(shadowOf(surf).getNextStartedActivity());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("market://details?id=app.x")));
        Intent store = shadowOf(surf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.x", store.getDataString());
    }

    @Test
    public void aNetworkErrorOfTheServerCheckShowsTheRetryDialog() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("fst", false).commit();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("GB");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        new LibraryRegistry(new SplashCallback(splash, 1), 10).onErrorResponse(new VolleyError("Er:No route to host"));
        assertTrue(splash.dialog.isShowing());
        assertEquals("No route to host", ((TextView) splash.dialog.findViewById(R.id.dialog_connection_desc)).getText().toString());
    }
}
