package app.playtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import h.BroadcastListener;

import io.privonor.sdk.internal.PrivonorActivity;

import j2.WorkLogger;

import q2.BroadcastTracker;
import q2.NetworkStateTracker;

import q6.NetworkDispatcher;

/**
 * One receiver class for several broadcasts. kind selects the handler and the type target must
 * have.
 */
public final class EventReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    /**
     * kind 0 needs an PrivonorActivity, 1 a BroadcastListener, 2 a BroadcastTracker and 3 a
     * NetworkStateTracker. Any other value is treated as a NetworkDispatcher.
     */
    public EventReceiver(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    public EventReceiver(final NetworkDispatcher dispatcher) {
        this.kind = 4;
        this.target = dispatcher;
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

            case 1: {
                final BroadcastListener listener = (BroadcastListener) target;
                listener.onReceived();
                break;
            }

            case 2: {
                final BroadcastTracker batchApiHelper = (BroadcastTracker) target;
                if (intent != null) {
                    batchApiHelper.onBroadcastReceive(intent);
                }
                break;
            }

            case 3: {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        final WorkLogger logger = WorkLogger.get();
                        logger.debug();

                        final NetworkStateTracker batchApi = (NetworkStateTracker) target;
                        // State is read again from the system rather than taken from the intent.
                        batchApi.setState(batchApi.readNetworkState());

                    }
                }
                break;
            }

            default: {
                final NetworkDispatcher functionalApi = (NetworkDispatcher) target;
                if (intent != null) {
                    String action = intent.getAction();
                    if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                        // Without the "state" extra the change is ignored rather than reported as
                        // off.
                        if (intent.hasExtra("state")) {
                            final boolean enabled = intent.getBooleanExtra("state", false);
                            // Message 10 carries airplane mode in arg1 as 1 or 0. Message 9
                            // carries the active NetworkInfo, which is null when no network is
                            // active.
                            functionalApi.handler.sendMessage(functionalApi.handler.obtainMessage(10, enabled ? 1 : 0, 0));
                        }
                    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        final NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getActiveNetworkInfo();
                        functionalApi.handler.sendMessage(functionalApi.handler.obtainMessage(9, networkInfo));
                    }
                }
            }
        }
    }
}
