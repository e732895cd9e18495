// Stand-in for the Fyber offerwall SDK (not served): its start entry (obfuscated b3.c_2), which keeps the
// app id, the security token and the user id until b() starts it.
package b3;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class c_2 {
    public static c_2 instance;
    public final AtomicBoolean c = new AtomicBoolean();
    public final Settings b = new Settings();

    public static c_2 c(Activity activity, String appId) {
        if (instance == null) instance = new c_2();
        instance.b.appId = appId;
        return instance;
    }

    public void b() {
        c.set(true);
    }

    public static final class Settings {
        public String appId;
        public final Credentials e = new Credentials();
    }

    public static final class Credentials {
        /** b: user id, c: security token. */
        public String b, c;
    }
}
