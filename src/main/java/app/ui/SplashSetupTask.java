/*
 * Background work for Splash, selected by kind. Kind 0 sends the country code through
 * MessagingHelper.register, using a TopicOperationQueue whose SplashCallback of kind 1 reports the
 * server result back to Splash. Any other kind reads the advertising id and saves it under gid.
 */
package app.ui;

import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.bralalin.vstar.R;
import com.bralalin.vstar.Splash;

import app.bridge.AppInfo;
import app.bridge.MessagingHelper;
import app.bridge.TopicOperationQueue;

import java.util.HashMap;

/** Background task: sends the country code to the server, or stores the advertising id. */
public final class SplashSetupTask implements Runnable {
	
	public final Splash splash;
	public final int kind;

	/** Background task: sends the country code to the server, or stores the advertising id. */
public SplashSetupTask(Splash splash, int kind) {
		this.kind = kind;
		this.splash = splash;
	}

	@Override
	public void run() {
		switch (kind) {
          case 0 -> {
              String baseUrl = "https://" + splash.getString(R.string.domain_name);
              HashMap params = new HashMap();
              // A saved cc preference wins, and the detected countryCode is only the fallback when
              // none is stored.
              params.put("cc", splash.prefs.getString("cc", splash.countryCode));
              SharedPreferences sharedPreferences = splash.prefs;
              String countryCode = splash.countryCode;
              SplashCallback splashCallback = new SplashCallback(splash, 1);
              int counter = MessagingHelper.counter;
              AppInfo.active = false;
              // The endpoint is set only once; one already present is kept.
              if (MessagingHelper.endpoint == null) {
                  MessagingHelper.endpoint = baseUrl;
              }
              MessagingHelper.register(splash, new TopicOperationQueue(splash, params, sharedPreferences, countryCode, splashCallback, 0));
          }
          default -> {
              try {
                  // getAdvertisingIdInfo blocks and throws on the main thread; any failure is
                  // swallowed and gid stays unchanged.
                  AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(splash.getApplicationContext());
                  splash.prefs.edit().putString("gid", advertisingIdInfo.getId()).apply();
              } catch (Exception ignored) {
              }
          }
        }
	}
}
