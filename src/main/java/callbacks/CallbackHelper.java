package callbacks;

import com.bralalin.vstar.Splash;

import referrer.ReferrerClient;

/**
 * Ends Splash's install referrer lookup (kind 26): code 0 reads the referrer, any other code
 * stores an empty one; either way "ir_c" is stored so the lookup is not run again.
 */
public final class CallbackHelper {

    public final Splash splash;
    public final ReferrerClient client;

    public CallbackHelper(Splash splash, ReferrerClient client, int kind, boolean done) {
        this.splash = splash;
        this.client = client;
    }

    public void finish(int code) {
        String referrer = "";
        if (code == 0) {
            try {
                referrer = client.getInstallReferrer();
            } catch (Exception e) {
            }
        }
        splash.prefs.edit().putString("ir_c", referrer).apply();
        client.endConnection();
    }
}
