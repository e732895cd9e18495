package app.bridge;

import android.content.Context;

/** The name CallbackDispatcher's retry uses for PartnerApp. */
public class RequestTask extends PartnerApp {
    public RequestTask(Context context, GameResultHandler gameHandler) {
        super(context, gameHandler);
    }
}
