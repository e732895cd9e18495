/*
 * Drives the offerwall WebView of the given activity. Requests for bundle URLs are answered from
 * files under the bundle directory, with a 404 for paths that leave that folder or do not exist.
 * Other requests load normally unless activity.filterRequests is set, and then only a few host and
 * path shapes pass. Each link navigation goes to an ACTION_VIEW intent instead of loading in
 * place. Page start and finish switch the loader, frame and WebView visibility, and a lost
 * renderer causes the WebView to be rebuilt in the same slot.
 */
package app.playtime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.internal.PrivonorActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

/**
 * Serves local bundle files, filters network requests while activity.filterRequests is set, and hands every
 * navigation to outside apps.
 */
public final class CatalogWebViewClient extends WebViewClient {
    public final PrivonorActivity activity;
    public final Context context;

    /**
     * Set on the first finished page, so the catalog-opened log and listener call happen once per
     * client instance.
     */
    public boolean catalogOpened = false;

    public CatalogWebViewClient(final PrivonorActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        SdkLogger.logWarning("PrivonorActivity",
                "main WebView onRenderProcessGone; rendererPriority: "
                        + detail.rendererPriorityAtExit() + ", "
                        + "did crash: " + detail.didCrash());
        // Only a real crash is reported; a renderer that exited without crashing still gets the
        // rebuild below, but no report.
        if (detail.didCrash()) {
            ErrorReport ae = new ErrorReport("webview");
            ae.message = "WebView crash because render process is gone";
            ae.putExtra("RendererPriority", detail.rendererPriorityAtExit());
            ae.putExtra("DidCrash", detail.didCrash());
            ae.putExtra("SubId1", activity.params.uaNetwork);
            ae.putExtra("SubId2", activity.params.uaChannel);
            ae.putExtra("ua_network", activity.params.uaNetwork);
            ae.putExtra("ua_channel", activity.params.uaChannel);
            ae.putExtra("ua_subpublisher_encrypted", activity.params.uaSubPublisherEncrypted);
            ae.putExtra("ua_subpublisher_cleartext", activity.params.uaSubPublisherCleartext);
            ae.putExtra("placement", activity.params.placement);
            ae.putExtra("WebViewIsNull", activity.webView == null);
            ae.putExtra("ChromeVersion", DeviceUtils.getChromeVersion(activity));
            ae.send();
        }

        // The old view's layout params and parent are taken before removal, so the new view gets
        // the same size and, added at index 0, sits behind the parent's other children.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        view.destroy();
        activity.webView = null;

        activity.webView = new WebView(context);
        activity.webView.setLayoutParams(lp);
        parent.addView(activity.webView, 0);
        parent.requestLayout();
        // A new WebView has none of the old view's settings until setUpWebView runs on it.
        activity.setUpWebView();
        // Returning true tells the WebView the app has handled the lost renderer, so the app
        // process is not killed.
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // URLs for which PrivonorActivity.isBundleUrl returns true are served from files in the web bundle
        // folder.
        if (PrivonorActivity.isBundleUrl(url)) {
            ByteArrayInputStream notFound = PrivonorActivity.EMPTY_BODY;
            Map<String, String> headers = PrivonorActivity.CORS_HEADERS;

            Context context = view.getContext();
            if (PrivonorActivity.isBundleUrl(url)) {
                try {
                    File file;
                    URI uri = new URI(url);

                    // A path of "index.html" becomes "/index.html", so with bundle directory D the
                    // file read is D/index.html.
                    String path = uri.getPath();
                    if (!path.startsWith("/")) {
                        path = "/" + path;
                    }

                    String webBundlePath = BackendUtils.getBundleDirectory(context);
                    String filePath = webBundlePath + path;

                    file = new File(filePath);
                    // isInsideFolder compares canonical paths, so a path such as "/../other.txt"
                    // resolves outside the bundle directory and gets the same 404 as a missing
                    // file.
                    if (!isInsideFolder(new File(webBundlePath), file) || !file.exists()) {
                        return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", headers, notFound);
                    }

                    String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                    // js files always get an explicit mime type
                    if (file.toString().endsWith(".js")) {
                        mimeType = "text/javascript";
                    }

                    // The stream is not closed here, because the WebView reads the response body
                    // after this method returns.
                    FileInputStream is = new FileInputStream(file);
                    return new WebResourceResponse(mimeType, "utf-8", 200, "OK", headers, is);
                } catch (IOException e) {
                    // IOException covers canonical path and file open failures and is answered
                    // with a 500. Any other exception, such as a malformed URI, returns null so
                    // the WebView loads the request itself.
                    SdkLogger.logErrorThrowable("PrivonorActivity", "handleBundleRequest: io exception.", e);
                    return new WebResourceResponse("text/plain", "utf-8", 500, "Internal Error", headers, notFound);
                } catch (Exception e) {
                    SdkLogger.logErrorThrowable("PrivonorActivity", "handleBundleRequest: exception.", e);
                    return null;
                }
            }

            return null;
        } else {

            // While activity.filterRequests is set, only the paths allowed below pass and everything else gets
            // the blocked response. When it is clear, all outside requests load normally.
            if (activity.filterRequests) {
                WebResourceResponse blockedResponse = PrivonorActivity.FORBIDDEN_RESPONSE;

                // A URL that isBlockedUrl matches is rejected before parsing and goes straight to
                // the blocked response.
                if (!PatternUtil.isBlockedUrl(url)) {
                    try {
                        String host, path, scheme, schemeWithHost;

                        Uri parsedUri = Uri.parse(url);
                        host = parsedUri.getHost();
                        path = parsedUri.getPath();
                        scheme = parsedUri.getScheme();
                        if (PatternUtil.isBlockedRequest(new String[]{host, path, scheme})) {
                            return blockedResponse;
                        }

                        // Hosts that do not contain the checked domain string load normally even
                        // while filtering is on, so filtering only narrows requests to that
                        // domain. A null host throws here, ends in the catch, and is blocked.
                        if (!host.toLowerCase(Locale.ROOT).contains("privonor.zone")) {
                            return null;
                        }

                        schemeWithHost = scheme + "://" + host;
                        // Event paths under /v1/user/ pass only on this exact https origin. A path
                        // such as /v1/user/42/event passes here, but over http or on another
                        // subdomain it falls to the rules below and is blocked.
                        if ("https://prod.privonor.zone".equals(schemeWithHost)) {
                            if (path.startsWith("/v1/user/") && path.endsWith("event")) {
                                return null;
                            }
                        }

                        // These three path rules hold for any scheme and for any host that passed
                        // the domain check.
                        if (path.startsWith("/legal/")) {
                            return null;
                        } else if (path.endsWith("/revoke-consent")) {
                            return null;
                        } else if (path.equals("/v1/support/sdk")) {
                            return null;
                        } else {
                            return blockedResponse;
                        }
                    } catch (Exception e) {
                        SdkLogger.logWarnWithCause("PrivonorActivity", "Exception in handling WebView Request.", e);
                    }

                    // Reached only after an exception, so a request that fails to parse is blocked
                    // instead of loaded.
                    return blockedResponse;
                }
                return blockedResponse;
            }

            return null;
        }
    }

    /**
     * The trailing separator keeps a sibling folder such as /data/bundle2 from counting as inside
     * /data/bundle. The base folder itself also counts as inside.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Every link, bundle URLs included, is handed to another app and the WebView never
            // moves itself. A URL that no app can handle is dropped without notice.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            //no action defined to open the url - do nothing
        }
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // the progress view is revealed again after a short delay
        if (activity.loader != null) {
            // INVISIBLE instead of GONE, so the loader keeps its place in the layout while it
            // waits.
            activity.loader.setVisibility(View.INVISIBLE);
            activity.loader.postDelayed(new UiRunnable(this, 0), 300L);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (!catalogOpened) {
            SdkLogger.logPlain("Catalog opened.");
            if (Playtime.getCatalogListener() != null) {
                Playtime.getCatalogListener().onCatalogOpened("offerwall");
            }
            catalogOpened = true;
        }
        // Each view is null-checked before use, because the activity fields may not be set.
        if (activity.webViewFrame != null) {
            activity.webViewFrame.setVisibility(View.VISIBLE);
        }
        if (activity.webView != null) {
            activity.webView.setVisibility(View.VISIBLE);
        }

        if (activity.loader != null) {
            activity.loader.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

        // A 406 from the production host stores 1 under key "m" in activity.prefs.
        if (request.getUrl().toString().startsWith("https://prod.privonor.zone") && errorResponse.getStatusCode() == 406) {
            // Any 406 from that origin sets the value, whether it came from the page or a
            // subresource, and nothing here clears it.
            SdkLogger.logDebug("PrivonorWebView", "Set user to fraud because request in WebView returned 406");
            activity.prefs.putValue(1, "m");
        }
    }
}
