package io.privonor.sdk.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.playtime.BackendUtils;
import app.playtime.CatalogWebViewClient;
import app.playtime.EventReceiver;
import app.playtime.JsBridge;
import app.playtime.SdkLogger;
import app.playtime.OfferwallJsInterface;
import app.playtime.PermissionResultTask;
import app.playtime.PlaytimeManager;
import app.playtime.PlaytimeParamsStore;
import app.playtime.PreferenceStore;
import app.playtime.Schedulers;
import app.playtime.SdkBackend;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * The offerwall: a WebView, built in code, showing the JS bundle through CatalogWebViewClient,
 * with OfferwallJsInterface as the page's bridge. While the bundle downloads, a progress bar
 * follows the ACTION_BUNDLE_PROGRESS broadcasts.
 */
public class PrivonorActivity extends Activity {
    public static final String ACTION_BUNDLE_PROGRESS = "io.privonor.sdk.BUNDLE_PROGRESS";
    /** Requests under this address are answered from the bundle directory. */
    public static final String BUNDLE_URL = "https://bundle.privonor.local/";
    public static final ByteArrayInputStream x = new ByteArrayInputStream(new byte[0]);
    public static final Map<String, String> y = Collections.singletonMap("Access-Control-Allow-Origin", "*");
    public static final WebResourceResponse z = new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", y, x);

    public WebView c;
    public PlaytimeParams d;
    /** The loader, holding the progress bar p. */
    public View o;
    public ProgressBar p;
    /** The frame holding the WebView. */
    public View q;
    public BroadcastReceiver s;
    /** While set, CatalogWebViewClient blocks most requests to the service's hosts. */
    public boolean t;
    /** Set once the catalog listener has been told the offerwall closed. */
    public boolean u;
    public PreferenceStore v;
    public SdkBackend w;

    public static boolean j(String url) {
        return url != null && url.startsWith(BUNDLE_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = PreferenceStore.getInstance(this);
        // A user marked as fraud ("m", see isFraudBlocked) gets the request filter.
        t = (Integer) v.getValue("m", Integer.class, 0) == 1;
        w = new SdkBackend(PlaytimeManager.getBackend());
        d = PlaytimeParamsStore.loadParams(this);
        FrameLayout frame = new FrameLayout(this);
        c = new WebView(this);
        frame.addView(c);
        q = frame;
        FrameLayout loader = new FrameLayout(this);
        p = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        p.setIndeterminate(true);
        loader.addView(p, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        o = loader;
        FrameLayout root = new FrameLayout(this);
        root.addView(q);
        root.addView(o);
        setContentView(root);
        m();
    }

    /** Sets up the WebView c, then loads the bundle, or waits for its download. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void m() {
        WebSettings settings = c.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        c.setWebViewClient(new CatalogWebViewClient(this, getApplicationContext()));
        c.addJavascriptInterface(new OfferwallJsInterface(this, getApplicationContext()), "PrivonorJSI");
        if (new File(BackendUtils.getBundleDirectory(this), "index.html").exists()) {
            f(this);
        } else {
            c.setVisibility(View.INVISIBLE);
            s = new EventReceiver(this, 0);
            ContextCompat.registerReceiver(getApplicationContext(), s, new IntentFilter(ACTION_BUNDLE_PROGRESS), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /** Loads the hosted bundle when the backend named one, else the downloaded one. */
    public void f(Context context) {
        String hostedBundleUrl = (String) v.getValue("al", String.class, null);
        c.loadUrl(hostedBundleUrl != null ? hostedBundleUrl : BUNDLE_URL + "index.html");
    }

    public void i(String js) {
        runOnUiThread(() -> c.evaluateJavascript(js, null));
    }

    /** Tells the page that an S2S install click failed. */
    public void g(String campaignUuid, String appId, String clickUuid, Exception e) {
        SdkLogger.logWarnWithCause("PrivonorActivity", "S2S click failed for " + appId, e);
        i("document.onS2SClickFailed && document.onS2SClickFailed('" + appId + "', '" + campaignUuid + "', '" + clickUuid + "');");
    }

    /** Follows a tracking link in the background; mode 1 install click, 2 auto click, 3 view link. */
    public void h(String url, String appId, String targetingUuid, String clickUuid, String campaignUuid, int mode, SdkBackend callback) {
        SdkLogger.logDebug("PrivonorActivity", "Tracking link for " + appId + ", mode " + mode);
        Schedulers.executor.submit(new JsBridge(this, url, mode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        new PermissionResultTask(this, permissions, grantResults).invoke();
    }

    @Override
    protected void onDestroy() {
        if (!u && Playtime.getCatalogListener() != null) {
            u = true;
            Playtime.getCatalogListener().onCatalogClosed("offerwall");
        }
        super.onDestroy();
    }
}
