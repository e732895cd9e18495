package io.privonor.protection;

import android.content.Context;

/** Stand-in for the anti-fraud SDK's consent call: it does nothing. */
public final class f_2 {
    public static void n(Context context, boolean consent) {
    }
}
