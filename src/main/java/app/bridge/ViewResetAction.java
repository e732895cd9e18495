/*
 * A Volley error listener for the PPV activity. When a request fails, it hides the loading view,
 * resets the seconds label to a decoded default text and applies a fade transition. It does
 * nothing if the activity is finishing or destroyed.
 */
package app.bridge;

import android.view.View;

import org.eldatia.mintlib.PPV;

import com.android.volley.VolleyError;
import text.StringDecoder;

public final class ViewResetAction implements com.android.volley.Response.ErrorListener {

    public static final String DEFAULT_TEXT;
    public final PPV activity;

    static {
        // Decodes the XOR-encoded label text.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyIndex = pos;
                while (true) {
                    char ch = chars[pos];
                    // Uses the same position-modulo-7 XOR scheme as the other decoded constants,
                    // with its own seven key values.
                    int slot = keyIndex % 7;
                    chars[pos] = (char) (ch ^ (slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 95 : 10 : 125 : 94 : 31 : 64 : 25));
                    keyIndex++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = keyIndex;
            } while (length > pos);
        }
        DEFAULT_TEXT = StringDecoder.fromChars(chars);
    }

    public ViewResetAction(PPV activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError requestError) {
        PPV activity = this.activity;
        // Both checks return early, so no view is changed on an activity that is finishing or
        // already destroyed.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        activity.secondsView.setText(DEFAULT_TEXT);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
