/*
 * Reacts to a completed action. Code 1 starts a follow-up post to the endpoint plus tag through
 * CacheStore.postRequest, with a LibraryRegistry built on this handler and 13. Any other code goes
 * to the ResponseCallback as a failure with the same code and message.
 */
package app.bridge;

import app.ui.ResponseCallback;
import text.StringDecoder;

import com.bralalin.vstar.Tos;

import libraries.LibraryRegistry;

public final class VstarResultHandler implements ActionHandler {

    public static final String tag;
    public final Tos vstar;
    public final ResponseCallback listener;

    public VstarResultHandler(Tos vstar, ResponseCallback listener) {
        this.vstar = vstar;
        this.listener = listener;
    }

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            chars[i] ^= i % 7 == 0 ? 96 : i % 7 == 1 ? 121 : i % 7 == 2 ? 84 : i % 7 == 3 ? 77 : i % 7 == 4 ? 115 : i % 7 == 5 ? 64 : 86;
            i++;
        } while (i < chars.length);
        tag = StringDecoder.fromChars(chars);
    }

    @Override
    public final void onComplete(int errorCode, String message) {
        int counter = MessagingHelper.counter;

        if(errorCode == 1){
            // Returning right after the post keeps code 1 from also reaching the failure path.
            CacheStore.postRequest(vstar, MessagingHelper.endpoint + tag, null, new LibraryRegistry(this, 13));
            return;
        }

        listener.onFailure(errorCode, message);
    }
}
