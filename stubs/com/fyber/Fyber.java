// Stand-in for the Fyber offerwall SDK (not served): its start entry, which keeps the app id, the
// security token and the user id until start() starts it.
package com.fyber;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Fyber {
    public static Fyber instance;
    public final AtomicBoolean started = new AtomicBoolean();
    public final Settings settings = new Settings();

    public static Fyber with(Activity activity, String appId) {
        if (instance == null) instance = new Fyber();
        instance.settings.appId = appId;
        return instance;
    }

    public void start() {
        started.set(true);
    }

    public static final class Settings {
        public String appId;
        public final Credentials credentials = new Credentials();
    }

    public static final class Credentials {
        public String userId, securityToken;
    }
}
