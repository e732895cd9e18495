package bridge;

import android.content.Context;

import app.bridge.GameResultHandler;

/** The name the gift and history screens use for app.bridge.PartnerApp. */
public class PartnerApp extends app.bridge.PartnerApp {
    public PartnerApp(Context context, GameResultHandler gameHandler) {
        super(context, gameHandler);
    }
}
