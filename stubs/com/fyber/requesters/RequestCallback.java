// Stand-in for the Fyber offerwall SDK (not served): the request callback.
package com.fyber.requesters;

import android.content.Intent;

public interface RequestCallback {
    /** An offer wall is available; the intent opens it. */
    void onAdAvailable(Intent intent);

    /** The request failed with error code 1 to 9. */
    void onRequestError(int error);
}
