package app.playtime;

import android.content.Intent;
import android.os.Bundle;

/** A built Custom Tab: the intent to start and the options bundle of its start animation. */
public final class CustomTabIntent {

    public final Intent intent;
    public final Bundle startAnimationBundle;

    public CustomTabIntent(Intent intent, Bundle startAnimationBundle) {
        this.intent = intent;
        this.startAnimationBundle = startAnimationBundle;
    }
}
