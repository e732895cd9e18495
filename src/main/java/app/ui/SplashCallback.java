/*
 * Carries results of Splash's startup network calls back into Splash, with kind selecting the
 * step. Success on the server step marks Splash ready, keeps the message as versionConfig and
 * moves on to the notification permission check. Failures branch on code.
 */
package app.ui;

import app.playtime.CallbackDispatcher;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalin.vstar.R;
import com.bralalin.vstar.Splash;
import com.bralalin.vstar.helper.Misc;

/**
 * Callback for the country detection result (kind 0) and the server check result (other kinds).
 */
public final class SplashCallback extends app.bridge.GameResultHandler {

	public final Splash splash;
	public final int kind;

	/**
 * Callback for the country detection result (kind 0) and the server check result (other kinds).
 */
public SplashCallback(Splash splash, int kind) {
		this.kind = kind;
		this.splash = splash;
	}

	@Override
	public void onResult(String message) {
		switch (kind) {
          case 0 -> {
              // Only a non-null two-character reply replaces countryCode; "US" is kept but "USA"
              // leaves the earlier value.
              if (message != null && message.length() == 2) {
                  splash.countryCode = message;
              }
              splash.saveCountry();
          }
          default -> {
              splash.isReady = true;
              splash.versionConfig = message;
              Splash.checkNotificationPermission(splash);
          }
        }
	}

	@Override
	public void onFailure(int code, String error) {
		switch (kind) {
          case 0 -> {
              // A country failure does not stop startup; the current code is saved unchanged.
              splash.saveCountry();
          }
          default -> {
              if (code == -9) {
                  splash.dialog = Misc.showConnectionDialog(splash.dialog, splash, new CallbackDispatcher(this, 11));
                  // An error such as "Er:Timeout" replaces the dialog text with "Timeout", shown
                  // in yellow.
                  if (error.startsWith("Er:")) {
                      TextView textView = splash.dialog.findViewById(R.id.dialog_connection_desc);
                      textView.setText(error.replace("Er:", ""));
                      textView.setTextColor(Color.YELLOW);
                  }
              } else if (code == -10) {
                  Misc.showNotice(splash, error, splash.getString(R.string.unsupported_device_desc));
              } else if (code == -2) {
                  Misc.showNotice(splash, splash.getString(R.string.user_banned), error);
              } else if (code == -3) {
                  // The error must hold title and text joined by ",,", as in "Title,,Body",
                  // because the second part is indexed directly.
                  String[] split = error.split(",,");
                  Misc.showNotice(splash, split[0], split[1]);
              } else if (code == -1) {
                  // Code -1 continues startup like success, but with isReady false and the error
                  // stored as versionConfig.
                  splash.isReady = false;
                  splash.versionConfig = error;
                  Splash.checkNotificationPermission(splash);
              } else {
                  // Any other code shows the error and closes Splash.
                  Toast.makeText(splash, error, Toast.LENGTH_LONG).show();
                  splash.finish();
              }
          }
        }
	}
}
