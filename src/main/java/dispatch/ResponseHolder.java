package dispatch;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.bridge.GameResultHandler;

/**
 * Holds the result handler of an offer or upload request (kind 7: APIOffers' OfferAdapterCallback) and hands request
 * errors to it.
 */
public final class ResponseHolder implements Response.ErrorListener {
    public final Object adapter;
    public final int kind;

    public ResponseHolder(Object adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ((GameResultHandler) adapter).onFailure(-9, "" + error.getMessage());
    }
}
