package app.playtime;

import android.view.View;

/**
 * Main-thread steps chosen by kind: 0 shows the catalog loader if the page has not finished, 3 ends
 * a tracking-link load whose waiter fired.
 */
public final class UiRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public UiRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                View loader = ((CatalogWebViewClient) target).activity.loader;
                if (loader != null && loader.getVisibility() == View.INVISIBLE) {
                    loader.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                TrackingLinkLoader loader = ((NotifyTimerTask) target).loader;
                TrackingLinkLoader.recordEvent(loader, "timeout", loader.webViewRef.get(), loader.url, new Object[0]);
                loader.stopLoading();
                loader.release();
                return;
            }
        }
    }
}
