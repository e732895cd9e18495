// Stand-in for the Fyber offerwall SDK (not served): the offer wall requester. It answers "no offers"
// (error 8) unless a test's own call sets adAvailable, and error 4 before start.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.ofw.OfferWallActivity;

public final class OfferWallRequester {
    public static boolean adAvailable;
    public final RequestCallback callback;

    public OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(Context context) {
        if (Fyber.instance == null || !Fyber.instance.started.get()) {
            callback.onRequestError(4);
        } else if (adAvailable) {
            callback.onAdAvailable(new Intent(context, OfferWallActivity.class).putExtra("app_id", Fyber.instance.settings.appId)
                    .putExtra("user", Fyber.instance.settings.credentials.userId));
        } else {
            callback.onRequestError(8);
        }
    }
}
