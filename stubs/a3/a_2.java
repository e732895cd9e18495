// Stand-in for the Fyber offerwall SDK (not served): the offer wall requester (obfuscated a3.a_2; not Volley's
// a3.h_2). It answers "no offers" (error 8) unless a test's own call sets adAvailable, and error 4 before start.
package a3;

import android.content.Context;
import android.content.Intent;

import b3.c_2;

import com.fyber.ads.ofw.OfferWallActivity;

import i3.b_2;

public final class a_2 {
    public static boolean adAvailable;
    public final b_2 callback;

    public a_2(b_2 callback) {
        this.callback = callback;
    }

    public static a_2 k(b_2 callback) {
        return new a_2(callback);
    }

    public void y(Context context) {
        if (c_2.instance == null || !c_2.instance.c.get()) {
            callback.b(4);
        } else if (adAvailable) {
            callback.a(new Intent(context, OfferWallActivity.class).putExtra("app_id", c_2.instance.b.appId)
                    .putExtra("user", c_2.instance.b.e.b));
        } else {
            callback.b(8);
        }
    }
}
