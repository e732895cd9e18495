package referrer;

import android.util.Log;

/** The install referrer client's warning log line. */
public final class ReferrerLog {

    public static void log(String message) {
        Log.w("InstallReferrerClient", message);
    }
}
