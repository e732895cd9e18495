/*
 * Routes a WebView's navigation and failure callbacks for a tracking-link loader: each callback
 * records its event on the loader, then either hands a URL to the loader's openUrl or reports an
 * error to it. The request-based and SSL error callbacks funnel into the code-and-URL
 * onReceivedError, which picks a recovery by error code and scheme, and the request-based override
 * funnels into the string one. On API 28 and later, http URLs whose host is barred from cleartext
 * by the network security policy are rewritten to https before being reopened.
 */
package app.playtime;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.internal.Objects;

import java.util.HashMap;

/**
 * Every callback records its event on the loader before doing anything else.
 */
public final class WebClient extends WebViewClient {
	
	public final TrackingLinkLoader loader;
	/**
	 * Compared with the view passed to onRenderProcessGone so the crash report shows whether the
	 * same instance was lost.
	 */
	public final WebView webView;

	public WebClient(final TrackingLinkLoader trackingLinkLoader, WebView view) {
		loader = trackingLinkLoader;
		webView = view;
	}

	@Override
	public final void onReceivedError(final WebView view, final int code, final String description, final String failingUrl) {
		TrackingLinkLoader.recordEvent(loader, "onReceivedError", view, failingUrl, new Object[]{description, code});
		try {
			Uri uri = Uri.parse(failingUrl);
			String scheme = uri.getScheme();
			// The WebView cannot load market links, so they go to the loader's openUrl instead of
			// being reported.
			if (code == ERROR_UNSUPPORTED_SCHEME && "market".equals(scheme)) {
				loader.openUrl(failingUrl);
			} else if (code == ERROR_UNSUPPORTED_SCHEME && "intent".equals(scheme)) {
				if (uri.getFragment() != null)
				for (String part: uri.getFragment().split(";")) {
					if (part.startsWith("S.browser_fallback_url=")) {
						shouldOverrideUrlLoading(view, part.substring("S.browser_fallback_url=".length()));
						return;
					}
				}
				TrackingLinkLoader.reportError(loader, code, failingUrl);
			} else if (code == ERROR_UNKNOWN) {
				if (Build.VERSION.SDK_INT >= 28 && "http".equals(scheme) &&
						!NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost())) {
					String https = uri.buildUpon().scheme("https").toString();
					SdkLogger.logDebug("TLL2", "Replaced http with https link due to cleartext traffic; now: " + https);
					shouldOverrideUrlLoading(view, https);
				} else {
					TrackingLinkLoader.reportError(loader, code, failingUrl);
				}
			} else {
				TrackingLinkLoader.reportError(loader, code, failingUrl);
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed so nothing propagates out of the WebView
			// callback.
			SdkLogger.logWarnException("Pokemon", e);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
		TrackingLinkLoader.recordEvent(loader, "shouldOverrideUrlLoading", view, url, new Object[0]);
		try {
			// For loader types 2 and 3 with redirect handling off, returning false lets the
			// WebView follow the URL itself; otherwise the loader opens it.
			if ((loader.type == 2 || loader.type == 3) && !loader.handleRedirects) {
				return false;
			}
			Uri uri = Uri.parse(url);
			if (Build.VERSION.SDK_INT >= 28 && "http".equals(uri.getScheme()) &&
					!NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost())) {
				url = uri.buildUpon().scheme("https").toString();
				SdkLogger.logDebug("TLL2", "Replaced http with https link due to cleartext traffic; now: " + url);
			}
			loader.openUrl(url);
		} catch (Exception e) {
			SdkLogger.logWarnException("Pokemon", e);
		}
		// True is returned even after a logged exception, so the WebView does not load the URL
		// itself on that path.
		return true;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest rsRequest) {
		return shouldOverrideUrlLoading(view, rsRequest.getUrl().toString());
	}

	@Override
	public final boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
		String failingUrl = view.getUrl();
		TrackingLinkLoader.recordEvent(loader, "onRenderProcessGone", view, failingUrl,
				new Object[]{detail.didCrash(), detail.rendererPriorityAtExit()});
		try {
			ErrorReport report = new ErrorReport("webview");
			HashMap data = report.extras;
			report.message = "WebView crash because render process is gone";
			data.put("RendererPriority", detail.rendererPriorityAtExit());
			data.put("DidCrash", detail.didCrash());
			data.put("WebViewIsNull", loader.webViewRef.get() == null);
			data.put("WebViewInstancesEqual", Objects.equal(webView, view));
			report.putExtra("ChromeVersion", DeviceUtils.getChromeVersion(view.getContext()));
			report.putExtra("Component", "TLL");
			// Type is reported one lower than the loader's stored value.
			data.put("Type", loader.type - 1);
			data.put("Retries", loader.retries.get());
			report.putExtra("ActionLog", loader.actionLog.toString());
			data.put("Redirects", loader.redirects.get());
			report.putExtra("Queue", Schedulers.executor.getQueue().toString());
			report.send();
			// The reported code depends only on whether the renderer crashed or was killed.
			TrackingLinkLoader.reportError(loader, detail.didCrash() ? 181472784 : 181472785, view.getUrl());
			// Returning true tells the WebView the loss was handled, so the loader is stopped,
			// released and marked not running; if anything throws, false is returned and the
			// system ends the app process.
			loader.stopLoading();
			loader.release();
			loader.running = false;
			return true;
		} catch (Exception e) {
			SdkLogger.logWarnException("Pokemon", e);
		}
		return false;
	}

	@Override
	public final void onReceivedError(final WebView view, final WebResourceRequest rsRequest, final WebResourceError rsError) {
		onReceivedError(view, rsError.getErrorCode(), rsError.getDescription().toString(), rsRequest.getUrl().toString());
	}

	@Override
	public final void onReceivedHttpError(final WebView view, final WebResourceRequest rsRequest, final WebResourceResponse rsError) {
		// HTTP status codes are positive, so they match neither special negative code and fall to
		// the reporting branch.
		onReceivedError(view, rsError.getStatusCode(), rsError.getReasonPhrase(), rsRequest.getUrl().toString());
	}

	@Override
	public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		// Inside this method, handler is the SslErrorHandler parameter; the loader field is used
		// inside the delegated onReceivedError.
		onReceivedError(view, ERROR_FAILED_SSL_HANDSHAKE, error.toString(), error.getUrl());
		// The request is cancelled after reporting, so a page with a certificate error is never
		// loaded.
		handler.cancel();
	}
}
