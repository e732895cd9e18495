package io.privonor.sdk.internal;

import android.content.Context;

import androidx.work.WorkerParameters;

/**
 * The "IdleDeviceWorker" work of BackendUtils.startIdleDeviceWorker: the same collection as
 * TriggerWorker, while the device is idle.
 */
public class IdleDeviceWorker extends TriggerWorker {

    public IdleDeviceWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
