package app.bridge;

import android.content.Context;

import a.GameResultHandler;

/** The name CallbackDispatcher's retry uses for PartnerApp. */
public class RequestTask extends PartnerApp {
    public RequestTask(Context context, GameResultHandler gameHandler) {
        super(context, gameHandler);
    }
}
