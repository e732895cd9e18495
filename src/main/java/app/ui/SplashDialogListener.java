package app.ui;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

import com.bralalin.vstar.Splash;

/** Dialog button listener for the splash screen (first run, close app, notification permission, continue). */
public final class SplashDialogListener implements View.OnClickListener {

	public final Splash splash;
	public final Dialog dialog;
	/**
	 * 0 ends the first run, 1 closes the app, 2 handles the notification permission, and any other
	 * value continues to country detection.
	 */
	public final int kind;

	/** Dialog button listener for the splash screen (first run, close app, notification permission, continue). */
public SplashDialogListener(Splash splash, Dialog dialog, int kind) {
		this.kind = kind;
		this.splash = splash;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
          case 0 -> {
              // fst is stored as false before the referrer step starts.
              splash.prefs.edit().putBoolean("fst", false).apply();
              dialog.dismiss();
              splash.initReferrer();
          }
          case 1 -> {
              dialog.dismiss();
              splash.finish();
          }
          case 2 -> {
              dialog.dismiss();
              int sdkVersion = Build.VERSION.SDK_INT;
              // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the
              // permission step is skipped and the version check runs directly.
              if (sdkVersion >= 33) {
                  splash.notifPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
              } else {
                  splash.checkAppVersion();
              }
          }
          default -> {
              // nfprm is recorded as true before country detection starts.
              splash.prefs.edit().putBoolean("nfprm", true).apply();
              dialog.dismiss();
              splash.detectCountry();
          }
        }
	}
}
