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
public final class SplashCallback extends a.GameResultHandler {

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
              // Only a two-character reply replaces the detected country code. saveCountry runs
              // either way.
              if (message != null && message.length() == 2) {
                  splash.countryCode = message;
              }
              int i = Splash.NONE;
              splash.saveCountry();
          }
          default -> {
              // Success sets isReady to true. A -1 failure also continues, but with isReady false
              // and the error text as versionConfig.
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
              // A failed lookup still saves the existing code, so startup goes on.
              int i = Splash.NONE;
              splash.saveCountry();
          }
          default -> {
              Splash target = splash;
              if (code == -9) {
                  // Retries through dispatcher kind 11 with this callback.
                  target.dialog = Misc.showConnectionDialog(target.dialog, target, new CallbackDispatcher(this, 11));
                  // The "Er:" prefix is removed, and the rest replaces the dialog description.
                  if (error.startsWith("Er:")) {
                      TextView textView = (TextView) target.dialog.findViewById(R.id.dialog_connection_desc);
                      textView.setText(error.replace("Er:", ""));
                      textView.setTextColor(Color.YELLOW);
                  }
              } else if (code == -10) {
                  Misc.showNotice(target, error, target.getString(R.string.unsupported_device_desc));
              } else if (code == -2) {
                  Misc.showNotice(target, target.getString(R.string.user_banned), error);
              } else if (code == -3) {
                  // error must hold two parts joined by ",,". Without the separator, split[1]
                  // throws.
                  String[] split = error.split(",,");
                  Misc.showNotice(target, split[0], split[1]);
              } else if (code == -1) {
                  target.isReady = false;
                  target.versionConfig = error;
                  Splash.checkNotificationPermission(target);
              } else {
                  // Any other code ends the splash screen after the toast.
                  Toast.makeText(target, error, Toast.LENGTH_LONG).show();
                  target.finish();
              }
          }
        }
	}
}
