/*
 * Click handler for Splash links, selected by kind. Kind 0 opens Tos and kind 1 opens the app's
 * store listing. Kind 2 opens Surf on the terms page, and any other kind opens it on the privacy
 * page.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bralalin.vstar.R;
import com.bralalin.vstar.Splash;
import com.bralalin.vstar.Tos;
import com.bralalin.vstar.helper.Surf;

/** Listener for the terms screen, Play Store, terms and privacy buttons. */
public final class SplashLinkClickListener implements View.OnClickListener {

	public final Splash splash;
	public final int kind;

	/** Listener for the terms screen, Play Store, terms and privacy buttons. */
public SplashLinkClickListener(Splash splash, int kind) {
		this.kind = kind;
		this.splash = splash;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
          case 0 -> {
              splash.startActivity(new Intent(splash, Tos.class));
          }
          case 1 -> {
              String appPackageName = splash.getPackageName();
              // If no app handles the market scheme, startActivity throws
              // ActivityNotFoundException and the store's https page is opened instead, using the
              // same package name.
              try {
                  splash.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
              } catch (ActivityNotFoundException exception) {
                  splash.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
              }
          }
          case 2 -> {
              // The url is https plus the domain_name string resource plus /terms; the privacy url
              // differs only in its path.
              splash.startActivity(new Intent(splash, Surf.class).putExtra("url", "https://" + splash.getString(R.string.domain_name) + "/terms"));
          }
          default -> {
              splash.startActivity(new Intent(splash, Surf.class).putExtra("url", "https://" + splash.getString(R.string.domain_name) + "/privacy"));
          }
        }
	}
}
