/*
 * Runs on the UI thread for each progress broadcast and copies total and progress onto the
 * activity's progress bar. Once progress equals total and the boolean preference "ba" is false
 * (its default), it hides the loader, shows the WebView, unregisters the activity's progress
 * receiver so later broadcasts stop, and loads the bundle. Any exception while loading is logged
 * and finishes the activity.
 */
package app.playtime;

import android.content.Context;
import android.view.View;

import io.privonor.sdk.internal.PrivonorActivity;

public final class BundleProgressRunnable implements Runnable {
    public final BundleProgressReceiver owner;
    public final long total;
    public final long progress;
    public final Context context;

    public BundleProgressRunnable(BundleProgressReceiver owner, long total, long progress, Context context) {
        this.owner = owner;
        this.total = total;
        this.progress = progress;
        this.context = context;
    }

    @Override
    public final void run() {
        PrivonorActivity that = (PrivonorActivity) owner.target;

        that.progressBar.setIndeterminate(false);
        // Both values were read as int extras and widened to long, so casting back to int loses
        // nothing.
        that.progressBar.setMax((int) total);
        that.progressBar.setProgress((int) progress);

        if (progress == total && !(Boolean) that.prefs.getValue("ba", Boolean.class, false)) {
            that.loader.setVisibility(View.GONE);
            that.webView.setVisibility(View.VISIBLE);
            that.getApplicationContext().unregisterReceiver(that.bundleProgressReceiver);
            try {
                that.loadBundle(context);
            } catch (Exception e) {
                SdkLogger.logErrorThrowable("PrivonorActivity", "Exception while loading web bundle", e);
                SdkLogger.logPlain("Device error while loading offerwall");
                that.finish();
            }
        }
    }
}
