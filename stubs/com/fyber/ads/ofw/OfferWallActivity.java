// Stand-in for the Fyber offerwall SDK (not served): its offer wall screen, an empty page here.
package com.fyber.ads.ofw;

import android.app.Activity;
import android.app.Dialog;

public class OfferWallActivity extends Activity {
    /** The loading dialog that WebChromeHandler kind 1 dismisses. */
    public Dialog loadingDialog;
}
