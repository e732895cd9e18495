package app.playtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.privonor.sdk.internal.PrivonorActivity;

/**
 * Receives the web bundle's download progress (PrivonorActivity.ACTION_BUNDLE_PROGRESS) and moves
 * the offerwall's progress bar. kind selects the handler and the type target must have.
 */
public final class BundleProgressReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    /**
     * kind 0 needs an PrivonorActivity.
     */
    public BundleProgressReceiver(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (kind) {
            case 0: {
                // Missing extras read as 0, so a broadcast without them reports 0 of 0, which
                // counts as complete.
                final long total = intent.getIntExtra("total", 0);
                final long progress = intent.getIntExtra("progress", 0);

                ((PrivonorActivity) target).runOnUiThread(new BundleProgressRunnable(this, total, progress, context));
                break;
            }
        }
    }
}
