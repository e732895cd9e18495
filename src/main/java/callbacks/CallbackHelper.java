package callbacks;

import com.bralalin.vstar.Splash;

import referrer.ReferrerClient;

/**
 * Ends Splash's install referrer lookup (kind 26): code 0 reads the referrer, any other code
 * stores an empty one; either way "ir_c" is stored so the lookup is not run again.
 */
public final class CallbackHelper {

    public final Object target;
    public final Object client;
    public final int kind;
    public final boolean done;

    public CallbackHelper(Object target, Object client, int kind, boolean done) {
        this.target = target;
        this.client = client;
        this.kind = kind;
        this.done = done;
    }

    public void finish(int code) {
        Splash splash = (Splash) target;
        ReferrerClient referrerClient = (ReferrerClient) client;
        String referrer = "";
        if (code == 0) {
            try {
                referrer = referrerClient.getInstallReferrer();
            } catch (Exception e) {
            }
        }
        splash.prefs.edit().putString("ir_c", referrer).apply();
        referrerClient.endConnection();
    }
}
