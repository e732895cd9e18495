/*
 * Starts the playtime backend in the background with the given params and no user id or profile,
 * then sets up device protection. If that fails, it logs the error, stores false under "i" and
 * withdraws protection consent. HTTP 406 returns quietly and other HTTP errors propagate. After a
 * successful start, startup tasks and engage notifications run only when usage stats access is
 * granted or "bl" is true; the result is any caught exception, or null.
 */
package app.playtime;

import android.content.Context;

import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.PlaytimeParams;

public final class AcceptTosTask extends BackgroundTask {
    public final PlaytimeParams params;
    public final PreferenceStore callback;

    public AcceptTosTask(PlaytimeParams params, PreferenceStore callback) {
        super("set-and-handle-accepted-tos");
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Context context) {
        PreferenceStore callback = this.callback;
        Exception exceptionCaught = null;
        try {
            final ApiBackend backend = PlaytimeManager.getBackend();
            backend.startPlaytime(context,
                    new PlaytimeOptions()
                            .setUserId(null)
                            .setUserProfile(null)
                            .setParams(params),
                    true);
            DeviceUtils.initProtection(context);

        } catch (final HttpException e) {
            int statusCode = e.statusCode;
            switch (statusCode) {
                case 406:
                    // exceptionCaught is still null here, so a 406 looks like success to the
                    // caller but skips the follow-up steps below.
                    return exceptionCaught;
                default:
                    // A sibling catch clause never sees this rethrow, so the general handler below
                    // does not run for it.
                    throw e;
            }
        } catch (final Exception e) {
            SdkLogger.logWarnException(DeviceUtils.TAG, e);
            callback.putValue(Boolean.FALSE, "i");
            io.privonor.protection.ProtectionManager.setConsent(context, false);
            exceptionCaught = e;
            return exceptionCaught;
        }

        try {
            if (DeviceUtils.hasUsageStatsAccess(context) || (boolean) callback.getValue("bl", Boolean.class, false)) {
                AppHelper.runStartupTasks(context);
                EngageNotifications.showEngageNotifications(context);
            }
        } catch (final Exception e) {
            // The backend has already started at this point, so a failure here is returned rather
            // than undoing consent.
            exceptionCaught = e;
        }

        return exceptionCaught;
    }

    @Override
    public final void onPostExecute(Object param) {
        Exception exception = (Exception) param;

    }
}
