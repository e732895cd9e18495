package app.playtime;

import android.app.Activity;

import app.tasks.TaskRunner;
import io.privonor.sdk.internal.PrivonorActivity;

public final class UiThreadRunner {
    public final PrivonorActivity activity;

    public UiThreadRunner(PrivonorActivity privonorActivity) {
        this.activity = privonorActivity;
    }

    /**
     * With no activity, nothing is posted. Otherwise the runnable runs on that activity's UI
     * thread, immediately if already on it.
     */
    public final void postToUiThread() {
        Activity activity = this.activity;
        if (activity != null) {
            TaskRunner runnable = new TaskRunner(activity, 1);
            activity.runOnUiThread(runnable);
        }
    }
}
