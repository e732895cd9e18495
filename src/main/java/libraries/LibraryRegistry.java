package libraries;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.eldatia.mintlib.PPV;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.bridge.GameResultHandler;
import app.bridge.ActionHandler;
import app.bridge.ResultCallback;
import app.bridge.TrackingUrlRequest;
import app.bridge.VstarResultHandler;

/**
 * Merged request callbacks, switched by kind: the Volley error listeners of the backend requests (10 Splash server
 * check, 12 MessagingHelper, 15 a GameResultHandler, 16 TrackingUrlRequest), the Tos text request (13) and PPV's
 * backend check (14).
 */
public final class LibraryRegistry implements Response.ErrorListener, ActionHandler, ResultCallback {
    public final Object target;
    public final int kind;
    /** The registrar half (libraries.LibraryVersionSet): library versions registered at run time. */
    public final HashSet registeredVersions = new HashSet();

    public LibraryRegistry(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(-9, "" + error.getMessage());
    }

    @Override
    public void onError(int code, String message) {
        switch (kind) {
            case 12:
                ((ActionHandler) target).onComplete(code, message);
                break;
            case 13:
                ((VstarResultHandler) target).listener.onFailure(code, message);
                break;
            case 16:
                ((GameResultHandler) ((TrackingUrlRequest) target).callback.adapter).onFailure(code, message);
                break;
            default:
                ((GameResultHandler) target).onFailure(code, message);
                break;
        }
    }

    /** Kind 13: the terms and privacy texts for Tos. */
    @Override
    public void onSuccess(JSONObject response) {
        HashMap map = new HashMap();
        map.put("t", response.optString("t"));
        map.put("p", response.optString("p"));
        ((VstarResultHandler) target).listener.onResponseMap(map);
    }

    /** Kind 14: PPV may only run once the backend check passed. */
    @Override
    public void onComplete(int code, String message) {
        PPV ppv = (PPV) target;
        if (code != 1 && !ppv.isFinishing()) {
            Toast.makeText(ppv, message, Toast.LENGTH_LONG).show();
            ppv.finish();
        }
    }

    public final Set getLibraries() {
        synchronized (registeredVersions) {
            return Collections.unmodifiableSet(registeredVersions);
        }
    }
}
