package app.playtime;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;


/**
 * Builds the Custom Tab intent of Surf: the caller puts extras on intent and sets the color scheme
 * and start animation; build() marks the intent as a Custom Tab (androidx.browser's session
 * extra) and adds the colors.
 */
public final class CustomTabsBuilder {

    public final Object intent = new Intent(Intent.ACTION_VIEW);
    public Bundle colorSchemeBundle;
    public ActivityOptions startAnimation;

    public CustomTabIntent build() {
        Intent tabIntent = (Intent) intent;
        Bundle session = new Bundle();
        session.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
        tabIntent.putExtras(session);
        if (colorSchemeBundle != null) {
            tabIntent.putExtras(colorSchemeBundle);
        }
        return new CustomTabIntent(tabIntent, startAnimation == null ? null : startAnimation.toBundle());
    }
}
