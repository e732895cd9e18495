/*
 * Background job whose work is picked by an integer type: 0 runs the startup tasks, 1 starts
 * activity tracking and the device status service, 2 queues a check of installed partner apps, and
 * any other value starts a playtime session. Most failures are logged or returned as a
 * PlaytimeException result rather than thrown, so the result carries the outcome to onPostExecute.
 */
package app.playtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.privonor.sdk.PlaytimeException;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.PlaytimeParams;
import io.privonor.sdk.internal.DeviceStatusService;

public final class PlaytimeTask extends BackgroundTask {
    public final int type;

    public PlaytimeTask() {
        super("cu");
        this.type = 0;
    }

    public PlaytimeTask(String tag, int type) {
        super(tag);
        this.type = type;
    }

    @Override
    public final Object doInBackground(Context context) {
        switch (this.type) {
            case 0:
                AppHelper.runStartupTasks(context);
                return null;
            case 1:
                BackendUtils.startAppActivityTracking(context);
                try {
                    Intent intent = new Intent(context, DeviceStatusService.class);
                    // Binding happens only on API 26 and above, with flag 1 (BIND_AUTO_CREATE);
                    // startService follows in every case, and any failure in either is logged.
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.getApplicationContext().bindService(intent, new PrivonorServiceConnection(), 1);
                    }
                    context.startService(intent);
                    SdkLogger.logInfo("Playtime", "Started DeviceStatusService");
                } catch (Exception e) {
                    SdkLogger.logWarnWithCause("Playtime", "Could not start DeviceStatusService", e);
                }
                return null;
            case 2:
                try {
                    PartnerAppReceiver.enqueueCheck(context);
                } catch (Exception e2) {
                    SdkLogger.logWarnWithCause("Playtime", "Exception while handling installed apps from Intent Receiver", e2);
                }
                return null;
            default:
                // Without usage-stats access no session starts and the exception is returned as
                // the result, not thrown.
                if (!DeviceUtils.hasUsageStatsAccess(context)) {
                    return new PlaytimeException("usage permission not given");
                }
                try {
                    DeviceUtils.initProtection(context);
                    // The session starts with no user id, no profile and empty params; startup
                    // tasks and engage notifications run only if it succeeds.
                    PlaytimeManager.getBackend().startPlaytime(context, new PlaytimeOptions().setUserId((String) null).setUserProfile(null).setParams(PlaytimeParams.EMPTY), true);
                    AppHelper.runStartupTasks(context);
                    EngageNotifications.showEngageNotifications(context);
                    return null;
                } catch (HttpException e3) {
                    // A 406 status ends the task quietly with null; any other HTTP failure
                    // propagates.
                    if (e3.statusCode != 406) {
                        throw e3;
                    }
                    return null;
                } catch (Exception e4) {
                    SdkLogger.logWarnException(DeviceUtils.TAG, e4);
                    return new PlaytimeException("internal error", e4);
                }
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        switch (this.type) {
            // For type 3 the result is not passed to the base class's post-execute step.
            case 3:
                {
                    Exception exception = (Exception) obj;
                    return;
                }
            default:
                super.onPostExecute(obj);
                return;
        }
    }
}
