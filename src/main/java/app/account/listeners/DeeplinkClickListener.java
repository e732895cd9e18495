/*
 * Acts on the Deeplink screen's action button for DeeplinkCallback, which picks the mode. Mode 0,
 * set on failure, removes the whole task. Any other mode, set on success, resets AppInfo and then
 * relaunches Splash in a cleared new task, finishing Deeplink.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import app.bridge.AppInfo;

import com.bralalin.vstar.Splash;

/**
 * OnClickListener for the Deeplink screen: closes the task, or resets and restarts the app from Splash.
 */
public final class DeeplinkClickListener implements View.OnClickListener {

    public final int mode;
    public final DeeplinkCallback parent;

    public DeeplinkClickListener(DeeplinkCallback parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

        @Override
        public final void onClick(View v) {
            if (this.mode == 0) {
                parent.deeplink.finishAndRemoveTask();
            } else {

                // The reset runs before Splash is started, so the relaunch happens only after
                // AppInfo is reset.
                AppInfo.reset(this.parent.deeplink);

                Intent intent = new Intent(this.parent.deeplink.getApplicationContext(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                parent.deeplink.startActivity(intent);
                parent.deeplink.finish();
            }
        }
}
