// Stand-in for the Fyber offerwall SDK (not served): the request callback (obfuscated i3.b_2).
package i3;

import android.content.Intent;

public interface b_2 {
    /** An offer wall is available; the intent opens it. */
    void a(Intent intent);

    /** The request failed with error code 1 to 9. */
    void b(int error);
}
