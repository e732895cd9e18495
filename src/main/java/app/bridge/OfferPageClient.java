package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.eldatia.mintlib.PPV;

/** Page clients switched by kind: 0 PPV (hide the spinner and start the view timer once the page is shown), 2 Surf. */
public final class OfferPageClient extends WebViewClient {
    public final Object target;
    public final int kind;

    public OfferPageClient(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (kind == 0) {
            PPV ppv = (PPV) target;
            ppv.loadingView.setVisibility(View.GONE);
            if (!ppv.timerStarted) {
                ppv.timerStarted = true;
                ppv.startTimer();
            }
        }
    }

    /** http(s) pages load in the WebView; other schemes (market:, intent:, mailto:, ...) go to the app that handles them. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ignored) {
        }
        return true;
    }
}
