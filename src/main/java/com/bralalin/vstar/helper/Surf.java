/*
 * Shows a URL passed in the launch extras, either in a Chrome Custom Tab when the "cred" extra is
 * "alt" or in an embedded WebView. In the WebView case, "cred" may also carry one extra request
 * header. onCreate reads the extras and finishes at once if they or the "url" are missing. It then
 * wires helper listeners that each receive this activity and a mode number, and this class exposes
 * its views and strings as public fields. A download confirmation dialog is built lazily and
 * reopened after permission request 131 is granted. onDestroy wipes web storage, cookies, cache,
 * form data and history, except on the Custom Tab path.
 */
package com.bralalin.vstar.helper;

import app.playtime.CustomTabIntent;

import app.playtime.CustomTabsBuilder;
import app.playtime.WebChromeHandler;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralalin.vstar.R;

import app.bridge.OfferPageClient;

import java.util.HashMap;
import java.util.Map;

import listeners.SurfDownloadListener;
import listeners.SurfClickListener;

public class Surf extends BaseActivity {
    
    /**
     * Used as the mode for the close button's listener; the other listeners use the literal modes
     * 1 to 4.
     */
    public static final int DEFAULT_STATE = 0;
    public Dialog quitDialog;
    /**
     * Null until onCreate reads the extras, then never null. "alt" selects the Custom Tab, empty
     * means no header, and anything else is parsed as name:value.
     */
    public String credentials;
    public TextView titleView;
    public WebView webView;
    public ProgressBar progressBar;
    public ImageView backButton, forwardButton;
    public String pageUrl, pageTitle;
    /**
     * Not assigned in this class; showDownloadDialog reads fileName, so it must be set before that
     * call.
     */
    public String downloadUrl, fileName;
    
    @Override
    public final void onDestroy()
    {
        // credentials stays null when onCreate finished early without extras
        if (credentials != null && !credentials.equals("alt"))
        {
            // A dialog left showing when the activity is destroyed leaks its window, so it is
            // dismissed first.
            if (quitDialog != null && quitDialog.isShowing())
            {
                quitDialog.dismiss();
            }
            // Skipped for "alt" because webView is never looked up on that path and would be null
            // here.
            WebStorage.getInstance().deleteAllData();
            // No callback is needed; flush then writes the cookie removal to persistent storage.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();
        }
        super.onDestroy();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            finish();
            return;
        }
        // A null default makes a missing "url" extra end the activity instead of loading nothing.
        String urlToLoad = bundle.getString("url", null);
        if (urlToLoad == null)
        {
            finish();
            return;
        }
        // The empty default keeps credentials non-null, so the equals and isEmpty checks below
        // cannot throw.
        credentials = bundle.getString("cred", "");
        boolean fullscreen = bundle.getBoolean("fullscreen", false);
        if (credentials.equals("alt"))
        {
            Uri pageUri = Uri.parse(urlToLoad);
            CustomTabsBuilder builder = new CustomTabsBuilder();
            Intent builderIntent = (Intent) builder.intent;
            // OR-ing with 0xff000000 forces full opacity, so 0x00123456 becomes 0xff123456; the
            // secondary colour is left as defined.
            int navigationBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark) | 0xff000000;
            int toolbarColor = 0xff000000 | ContextCompat.getColor(this, R.color.colorPrimary);
            int secondaryToolbarColor = ContextCompat.getColor(this, R.color.colorPrimaryLight);
            Bundle colorBundle = new Bundle();
            colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
            colorBundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryToolbarColor);
            colorBundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBarColor);
            builder.colorSchemeBundle = colorBundle;
            Drawable arrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow);
            Bitmap closeIcon;
            // the close button icon has to be passed as a bitmap
            if (arrow instanceof VectorDrawable)
            {
                VectorDrawable vectorArrow = (VectorDrawable) arrow;
                closeIcon = Bitmap.createBitmap(vectorArrow.getIntrinsicWidth(), vectorArrow.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(closeIcon);
                vectorArrow.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                vectorArrow.draw(canvas);
            }
            else
            {
                closeIcon = ((BitmapDrawable) arrow).getBitmap();
            }
            builderIntent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", closeIcon);
            // The enter animation goes on the builder, while the exit animation travels as a
            // Bundle extra on the intent.
            builder.startAnimation = ActivityOptions.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out);
            builderIntent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                    ActivityOptions.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out)
                    .toBundle());
            try
            {
                // This first tries to pin the tab to the Chrome package. If starting fails, for
                // example when that package is not installed, a freshly built intent without a
                // package is sent to any matching handler.
                CustomTabIntent customIntent = builder.build();
                Intent tabIntent = (Intent) customIntent.intent;
                tabIntent.setPackage("com.android.chrome");
                tabIntent.setData(pageUri);
                ContextCompat.startActivity(this, tabIntent, (Bundle) customIntent.startAnimationBundle);
            } catch (Exception e)
            {
                CustomTabIntent customIntent = builder.build();
                Intent tabIntent = (Intent) customIntent.intent;
                tabIntent.setData(pageUri);
                ContextCompat.startActivity(this, tabIntent, (Bundle) customIntent.startAnimationBundle);
            }
            // The activity finishes right after handing off, so it does not stay behind the tab.
            finish();
        }
        else
        {
            setContentView(R.layout.surf);
            applyContentPadding(findViewById(R.id.contentPadding));
            // Fullscreen mode hides two surrounding views of the layout.
            if (fullscreen)
            {
                findViewById(R.id.surf_full_scr_1).setVisibility(View.GONE);
                findViewById(R.id.surf_full_scr_2).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.surf_title2)).setText(getString(R.string.webview_name));
            titleView = findViewById(R.id.surf_title);
            webView = findViewById(R.id.surf_webView);
            backButton = findViewById(R.id.surf_backward);
            forwardButton = findViewById(R.id.surf_forward);
            progressBar = findViewById(R.id.surf_progressBar);
            progressBar.setIndeterminate(false);
            // A range of 0 to 100 matches the percentage scale of WebView page progress.
            progressBar.setMax(100);
            WebChromeHandler chromeClient = new WebChromeHandler(this, 3);
            SurfDownloadListener downloadListener = new SurfDownloadListener(this, 1);
            WebViewClient webViewClient = new OfferPageClient(this, 2);
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(webViewClient);
            webView.setDownloadListener(downloadListener);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            // "cred" carries an extra request header as name:value
            if (!credentials.isEmpty())
            {
                try
                {
                    // "Name:v" yields the header Name=v, and for "A:b:c" only "b" is sent. Without
                    // a colon, cred[1] throws, and the catch loads the page with no headers.
                    String[] cred = credentials.split(":");
                    Map<String, String> headers = new HashMap<>();
                    headers.put(cred[0], cred[1]);
                    webView.loadUrl(urlToLoad, headers);
                } catch (Exception e)
                {
                    webView.loadUrl(urlToLoad);
                }
            }
            else
            {
                webView.loadUrl(urlToLoad);
            }
            // Close, back and forward get modes 0, 1 and 2, and the dialog buttons get modes 3 and
            // 4, all on the same listener class.
            findViewById(R.id.surf_close).setOnClickListener(new SurfClickListener(this, DEFAULT_STATE));
            backButton.setOnClickListener(new SurfClickListener(this, 1));
            forwardButton.setOnClickListener(new SurfClickListener(this, 2));
        }
    }
    
    /**
     * The dialog is built on the first call only; its text names the fileName of each call.
     */
    public final void showDownloadDialog() {
        // The dialog and its button listeners are created once and reused by later calls.
        if (quitDialog == null)
        {
            quitDialog = Misc.createDialog(this, R.layout.dialog_quit, 0.8f);
            quitDialog.findViewById(R.id.dialog_quit_no).setOnClickListener(new SurfClickListener(this, 3));
            quitDialog.findViewById(R.id.dialog_quit_yes).setOnClickListener(new SurfClickListener(this, 4));
        }
        TextView desc = quitDialog.findViewById(R.id.dialog_quit_desc);
        desc.setText("You are about to download a file with name \"" + fileName + "\". Are you sure you want to download it?");
        quitDialog.show();
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request returns an empty grantResults, so the length is checked before
        // reading. Only the first permission's result decides whether the dialog opens.
        if (requestCode == 131 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            showDownloadDialog();
        }
    }
    
}
