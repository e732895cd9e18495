package referrer;

import com.bralalin.vstar.Splash;

/**
 * Ends Splash's install referrer lookup: code 0 reads the referrer, any other code
 * stores an empty one; either way "ir_c" is stored so the lookup is not run again.
 */
public final class ReferrerSetupListener {

    public final Splash splash;
    public final ReferrerClient client;

    public ReferrerSetupListener(Splash splash, ReferrerClient client, int kind, boolean done) {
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
