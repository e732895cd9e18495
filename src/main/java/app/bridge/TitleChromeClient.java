/*
 * Shows page titles in a PPV screen's title view, but only while the screen's own title matches a
 * fixed title prepared at class load. WebView passes each received title to onReceivedTitle. That
 * method hands the host's title to the default handling and copies the received title into
 * titleView when the condition holds.
 */
package app.bridge;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.eldatia.mintlib.PPV;

import text.StringDecoder;

public final class TitleChromeClient extends WebChromeClient {
    public static final String pageTitle;
    public final PPV host;

    // Decodes the title the page is compared against.
    static {
        char[] chars = "".toCharArray();
        int size = chars.length;
        int index = 0;
        if (size <= 1 || size > index) {
            do {
                int step = index;
                while (true) {
                    char ch = chars[index];
                    int slot = step % 7;
                    chars[index] = (char) (ch ^ (slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 40 : 96 : 50 : 127 : 18 : 25 : 121));
                    step++;
                    if (size != 0) {
                        break;
                    }
                    index = size;
                }
                index = step;
            } while (size > index);
        }
        pageTitle = StringDecoder.decode(chars);
    }

    @Override
    public final void onReceivedTitle(WebView webView, String pageTitle) {
        PPV host = this.host;
        super.onReceivedTitle(webView, host.title);

        // The match ignores case, so a host title that differs only in letter case still counts. A
        // null or empty received title leaves the view unchanged.
        if (host.title.equalsIgnoreCase(TitleChromeClient.pageTitle)) {
            if (!TextUtils.isEmpty(pageTitle)) {
                host.titleView.setText(pageTitle);
            }
        }
    }

    public TitleChromeClient(PPV host) {
        this.host = host;
    }
}
