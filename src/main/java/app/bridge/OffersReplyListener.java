package app.bridge;

import com.android.volley.Response;

/** Hands the API offer list reply to APIOffers' OfferAdapterCallback. */
public final class OffersReplyListener implements Response.Listener<String> {
    public final OfferAdapterCallback callback;

    public OffersReplyListener(OfferAdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onResult(response);
    }
}
