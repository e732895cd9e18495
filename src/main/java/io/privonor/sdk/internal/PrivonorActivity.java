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
import app.playtime.BundleProgressReceiver;
import app.playtime.TrackingLinkLoader;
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
    public static final ByteArrayInputStream EMPTY_BODY = new ByteArrayInputStream(new byte[0]);
    public static final Map<String, String> CORS_HEADERS = Collections.singletonMap("Access-Control-Allow-Origin", "*");
    public static final WebResourceResponse FORBIDDEN_RESPONSE = new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", CORS_HEADERS, EMPTY_BODY);

    public WebView webView;
    public PlaytimeParams params;
    /** The loader, holding the progress bar. */
    public View loader;
    public ProgressBar progressBar;
    /** The frame holding the WebView. */
    public View webViewFrame;
    public BroadcastReceiver bundleProgressReceiver;
    /** While set, CatalogWebViewClient blocks most requests to the service's hosts. */
    public boolean filterRequests;
    /** Set once the catalog listener has been told the offerwall closed. */
    public boolean closeReported;
    public PreferenceStore prefs;
    public SdkBackend sdkBackend;

    public static boolean isBundleUrl(String url) {
        return url != null && url.startsWith(BUNDLE_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceStore.getInstance(this);
        // A user marked as fraud ("m", see isFraudBlocked) gets the request filter.
        filterRequests = (Integer) prefs.getValue("m", Integer.class, 0) == 1;
        sdkBackend = new SdkBackend(PlaytimeManager.getBackend());
        params = PlaytimeParamsStore.loadParams(this);
        FrameLayout frame = new FrameLayout(this);
        webView = new WebView(this);
        frame.addView(webView);
        webViewFrame = frame;
        FrameLayout loaderFrame = new FrameLayout(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        loaderFrame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loader = loaderFrame;
        FrameLayout root = new FrameLayout(this);
        root.addView(webViewFrame);
        root.addView(loader);
        setContentView(root);
        setUpWebView();
    }

    /** Sets up the WebView, then loads the bundle, or waits for its download. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setUpWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new CatalogWebViewClient(this, getApplicationContext()));
        webView.addJavascriptInterface(new OfferwallJsInterface(this, getApplicationContext()), "PrivonorJSI");
        if (new File(BackendUtils.getBundleDirectory(this), "index.html").exists()) {
            loadBundle(this);
        } else {
            webView.setVisibility(View.INVISIBLE);
            bundleProgressReceiver = new BundleProgressReceiver(this, 0);
            ContextCompat.registerReceiver(getApplicationContext(), bundleProgressReceiver, new IntentFilter(ACTION_BUNDLE_PROGRESS), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /** Loads the hosted bundle when the backend named one, else the downloaded one. */
    public void loadBundle(Context context) {
        String hostedBundleUrl = (String) prefs.getValue("al", String.class, null);
        webView.loadUrl(hostedBundleUrl != null ? hostedBundleUrl : BUNDLE_URL + "index.html");
    }

    public void runJavascript(String js) {
        runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }

    /** Tells the page that an S2S install click failed. */
    public void onS2sClickFailed(String campaignUuid, String appId, String clickUuid, Exception e) {
        SdkLogger.logWarnWithCause("PrivonorActivity", "S2S click failed for " + appId, e);
        runJavascript("document.onS2SClickFailed && document.onS2SClickFailed('" + appId + "', '" + campaignUuid + "', '" + clickUuid + "');");
    }

    /** Follows a tracking link in the background; mode 1 install click, 2 auto click, 3 view link. */
    public void loadTrackingLink(String url, String appId, String targetingUuid, String clickUuid, String campaignUuid, int mode, SdkBackend callback) {
        SdkLogger.logDebug("PrivonorActivity", "Tracking link for " + appId + ", mode " + mode);
        Schedulers.executor.submit(new TrackingLinkLoader(this, url, mode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        new PermissionResultTask(this, permissions, grantResults).invoke();
    }

    @Override
    protected void onDestroy() {
        if (!closeReported && Playtime.getCatalogListener() != null) {
            closeReported = true;
            Playtime.getCatalogListener().onCatalogClosed("offerwall");
        }
        super.onDestroy();
    }
}
