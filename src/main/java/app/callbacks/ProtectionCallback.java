package app.callbacks;

import com.android.volley.Response;

/**
 * One callback class for several uses, chosen by kind: 2 the usage-access watch, 3 the protection
 * init, 11 a config request, 25 an error-report upload, 27 a streak coin setting. No kind uses the
 * response.
 */
public final class ProtectionCallback implements Response.Listener<String> {
    public final int kind;

    public ProtectionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
    }
}
