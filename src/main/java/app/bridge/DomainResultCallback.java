package app.bridge;

import com.android.volley.toolbox.StringRequest;
import com.bralalin.vstar.Splash;

import org.json.JSONObject;

import app.ui.SplashCallback;
import libraries.LibraryRegistry;

/**
 * Splash's domain config: it names the country lookup URL and where the country code sits in its reply, which
 * JsonFieldCallback reads for the SplashCallback.
 */
public final class DomainResultCallback implements ResultCallback {
    /** Config field names: lookup URL, parent key, value key, nested key (texts absent here). */
    public static final String[] keys = new String[4];
    public final SplashCallback target;
    public final Splash splash;

    public DomainResultCallback(SplashCallback target, Splash splash) {
        this.target = target;
        this.splash = splash;
    }

    @Override
    public void onError(int code, String message) {
        target.onFailure(code, message);
    }

    @Override
    public void onSuccess(JSONObject config) {
        try {
            JsonFieldCallback listener = new JsonFieldCallback(this, config.getString(keys[1]), config.getString(keys[2]), config.getString(keys[3]));
            GameResultHandler.getQueue(splash).add(new StringRequest(config.getString(keys[0]), listener, new LibraryRegistry(target, 10)));
        } catch (Exception e) {
            target.onFailure(0, "" + e.getMessage());
        }
    }
}
