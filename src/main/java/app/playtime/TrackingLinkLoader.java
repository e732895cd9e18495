package app.playtime;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import io.privonor.sdk.internal.PrivonorActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tracking-link loader ("TLL"), started by PrivonorActivity.loadTrackingLink on Schedulers.executor, one at a
 * time. A headless WebView follows the click URL; the store link it ends at goes back to the page
 * through TrackingLinkRunnable (and, for an install click, is opened). The waiter ends a load that
 * reaches no store link after TIMEOUT_MS. type: 1 install click, 2 auto click, 3 view link.
 */
public final class TrackingLinkLoader implements Runnable {
    public static final long TIMEOUT_MS = 15_000L;

    public final PrivonorActivity activity;
    public final String url;
    public final int type;
    public boolean handleRedirects;
    public volatile boolean running;
    public final AtomicReference<TimerTask> timerTask = new AtomicReference<>();
    public final AtomicReference<Object> pendingTask = new AtomicReference<>();
    public final Object lock = new Object();
    public WeakReference<WebView> webViewRef = new WeakReference<>(null);
    public final AtomicInteger retries = new AtomicInteger();
    public final AtomicInteger redirects = new AtomicInteger();
    public final StringBuffer actionLog = new StringBuffer();

    public TrackingLinkLoader(PrivonorActivity activity, String url, int type) {
        this.activity = activity;
        this.url = url;
        this.type = type;
    }

    /** Install clicks run before auto clicks, and those before view links. */
    public final int comparePriority(TrackingLinkLoader other) {
        return Integer.compare(type, other.type);
    }

    /** Runs on the executor: starts the load on the main thread and waits until it ends. */
    @Override
    public final void run() {
        running = true;
        NotifyTimerTask waiter = new NotifyTimerTask(this, 1);
        timerTask.set(waiter);
        Schedulers.timer.schedule(waiter, TIMEOUT_MS);
        Schedulers.mainHandler.post(this::process);
        synchronized (lock) {
            while (running) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Main thread: loads the click URL in a new headless WebView. */
    public final void process() {
        WebView webView = new WebView(activity);
        webViewRef = new WeakReference<>(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient(this, webView));
        webView.setWebChromeClient(new WebChromeHandler(this, 0));
        recordEvent(this, "loadUrl", webView, url, new Object[0]);
        webView.loadUrl(url);
    }

    /** A redirect: a store link ends the load, any other URL is followed. */
    public final void openUrl(String link) {
        recordEvent(this, "openUrl", webViewRef.get(), link, new Object[0]);
        Uri uri = Uri.parse(link);
        if ("market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost())) {
            activity.runOnUiThread(new TrackingLinkRunnable(activity, link));
            stopLoading();
            release();
            if (type == 1) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return;
        }
        redirects.incrementAndGet();
        WebView webView = webViewRef.get();
        if (webView != null) {
            webView.loadUrl(link);
        }
    }

    public final void stopLoading() {
        WebView webView = webViewRef.get();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /** Cancels the waiter, destroys the WebView and lets the executor go on. */
    public final void release() {
        TimerTask waiter = timerTask.getAndSet(null);
        if (waiter != null) {
            waiter.cancel();
        }
        WebView webView = webViewRef.get();
        webViewRef.clear();
        if (webView != null) {
            webView.destroy();
        }
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public static void recordEvent(TrackingLinkLoader loader, String event, WebView view, String url, Object[] args) {
        loader.actionLog.append(event).append(' ').append(url).append(' ').append(Arrays.toString(args)).append('\n');
        SdkLogger.logDebug("TLL2", event + " " + url + " " + Arrays.toString(args));
    }

    /** JS dialogs of a tracking page are cancelled; they are only recorded. */
    public static void reportJsDialog(TrackingLinkLoader loader, String event, WebView view, String url, Object[] args) {
        recordEvent(loader, event, view, url, args);
    }

    public static void reportError(TrackingLinkLoader loader, int code, String url) {
        recordEvent(loader, "error", loader.webViewRef.get(), url, new Object[]{code});
        SdkLogger.logWarning("TLL2", "Tracking link error " + code + " at " + url);
    }
}
