/*
 * Routes WebView chrome callbacks to one of four host objects chosen by type. For type 0, each
 * JavaScript alert, confirm and prompt is reported to TrackingLinkLoader and cancelled, so no
 * dialog appears; other types use the default handling. Progress updates close the
 * OfferWallActivity loading dialog or drive the progress bars of PushSurf and Surf, and page
 * titles are copied into their title views.
 */
package app.playtime;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fyber.ads.ofw.OfferWallActivity;
import com.bralalin.vstar.helper.PushSurf;
import com.bralalin.vstar.helper.Surf;

/**
 * type picks the host: 0 TrackingLinkLoader, 1 OfferWallActivity, 2 PushSurf, 3 Surf. A mismatched host
 * throws ClassCastException.
 */
public final class WebChromeHandler extends WebChromeClient {
    /**
     * Values outside 0 to 3 fall through to the default WebChromeClient handling in every
     * callback.
     */
    public final int type;
    public final Object host;


    public WebChromeHandler(Object host, int type) {
        super();
        this.type = type;
        this.host = host;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        switch (type) {
            case 0:
                // Returning true after cancel tells the WebView the dialog was handled, so it
                // shows nothing and the script gets a dismissed result.
                TrackingLinkLoader.reportJsDialog(((TrackingLinkLoader)host), "onJsAlert", webView, url, new Object[]{message});
                result.cancel();
                return true;
            case 1:
                return super.onJsAlert(webView, url, message, result);
        }
        return super.onJsAlert(webView, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        switch (type) {
            case 0:
                TrackingLinkLoader.reportJsDialog(((TrackingLinkLoader)host), "onJsConfirm", webView, url, new Object[]{message});
                result.cancel();
                return true;
            case 1:
                return super.onJsConfirm(webView, url, message, result);
        }
        return super.onJsConfirm(webView, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        switch (type) {
            case 0:
                // Prompts also pass their default value to the report.
                TrackingLinkLoader.reportJsDialog(((TrackingLinkLoader)host), "onJsPrompt", webView, url, new Object[]{message, defaultValue});
                result.cancel();
                return true;
            case 1:

                return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
        return super.onJsPrompt(webView, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        OfferWallActivity ofwContext;
        switch (type) {
            case 0:
            default:
                // Type 0 and unknown types keep only the default behaviour.
                super.onProgressChanged(webView, newProgress);
                return;
            case 1:
                ofwContext = (OfferWallActivity) this.host;
                // Past 50 percent, the loading dialog is dismissed and its field cleared, so later
                // updates skip it.
                if (newProgress > 50) {
                    Dialog dialog = ofwContext.loadingDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        ofwContext.loadingDialog = null;
                    }
                }
                super.onProgressChanged(webView, newProgress);
                return;
            case 2:
                PushSurf ofw = (PushSurf) host;

                // The bar reappears if a new load starts below 100 after being hidden, and it
                // hides at 100; for example, 30 shows it and 100 hides it.
                if (newProgress < 100 && ofw.progressBar.getVisibility() == View.GONE) {
                    ofw.progressBar.setVisibility(View.VISIBLE);
                }
                ofw.progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    ofw.progressBar.setVisibility(View.GONE);
                }
                // Types 2 and 3 return without calling super.
                return;
            case 3:
                Surf ofwi = (Surf) this.host;
                if (newProgress < 100 && ofwi.progressBar.getVisibility() == View.GONE) {
                    ofwi.progressBar.setVisibility(View.VISIBLE);
                }
                ofwi.progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    ofwi.progressBar.setVisibility(View.GONE);
                }
                return;
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title){
        super.onReceivedTitle(webView, title);
        switch (type) {
            case 2:
                PushSurf ofw = (PushSurf) host;
                // Empty or null titles leave the previous title in place.
                if (!TextUtils.isEmpty(title)) {
                    ofw.titleView.setText(title);
                }

                return;
            case 3:
                Surf ofwi = (Surf) this.host;
                if (!TextUtils.isEmpty(title)) {
                    ofwi.titleView.setText(title);
                }
                return;
        }
    }
}
