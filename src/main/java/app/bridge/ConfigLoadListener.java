/*
 * Reacts to a finished action by queuing a network request. When onComplete receives user action
 * 1, it builds a TokenRequest aimed at MessagingHelper.endpoint joined with a path prepared once
 * at class load. It adds that request to the queue that GameResultHandler returns for the stored
 * context's application context. The tag is only stored here.
 */
package app.bridge;

import android.content.Context;

import text.StringDecoder;
import app.callbacks.ProtectionCallback;

public final class ConfigLoadListener implements ActionHandler {
    public final String tag;
    public final Context context;

    // Decodes the path appended to the endpoint.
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
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 69 : 1 : 65 : 87 : 86 : 28 : 81));
                    step++;
                    if (size != 0) {
                        break;
                    }
                    index = size;
                }
                index = step;
            } while (size > index);
        }
        url = StringDecoder.decode(chars);
    }
    public static final String url;

    @Override
    public final void onComplete(int userAction, String cacheData) {
        // Any other action value does nothing, so no request is made and cacheData is not used.
        if (userAction == 1) {
            TokenRequest request = new TokenRequest(this, MessagingHelper.endpoint + url, new ProtectionCallback(11));
            GameResultHandler.getQueue(this.context.getApplicationContext()).add(request);
        }
    }

    public ConfigLoadListener(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }
}
