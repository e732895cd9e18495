package io.privonor.sdk.internal;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.playtime.BackendUtils;
import app.playtime.ProviderFactory;
import app.playtime.UsageTracker;

/**
 * The "RUN_TRIGGER" work of BackendUtils.startTriggerWorker: collects usage with the tracker of
 * this API level, then checks PIR progress.
 */
public class TriggerWorker extends Worker {

    public TriggerWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        ((UsageTracker) ProviderFactory.SDK_CHECK.invoke()).collectUsage(getApplicationContext());
        BackendUtils.checkPirProgress(getApplicationContext());
        return Result.success();
    }
}
