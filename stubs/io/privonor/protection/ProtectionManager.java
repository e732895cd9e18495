package io.privonor.protection;

import android.content.Context;

import app.callbacks.ProtectionCallback;

/** Stand-in for the anti-fraud SDK (a native library that is not available): init succeeds and does nothing. */
public final class ProtectionManager {
    public static String authToken;

    public static void init(Context context, String key, String secret, String sdkVersion, int campaignType,
            ProtectionCallback callback) throws ProtectionException {
    }

    /** The user's consent to the anti-fraud checks. */
    public static void setConsent(Context context, boolean consent) {
    }
}
