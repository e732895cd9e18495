/*
 * When the game activity is still alive, builds a result string from the game's fields and server
 * time and encodes it with savedUrl through CryptoUtil. It then posts the result as JSON to the
 * endpoint plus signatureKey on the shared request queue.
 */
package app.bridge;

import text.StringDecoder;

import java.util.HashMap;

import org.json.JSONObject;
import org.eldatia.mintlib.HtmlGame;

public final class GameStatsTask implements Runnable {

    public static final String signatureKey;
    public final HtmlGame game;
    public GameStatsTask(HtmlGame _paramGame) {
        game = _paramGame;
    }

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int h = i % 7 == 0 ? 125 : i % 7 == 1 ? 10 : i % 7 == 2 ? 79 : i % 7 == 3 ? 77 : i % 7 == 4 ? 28 : i % 7 == 5 ? 83 : 51;
            chars[i] = (char) (chars[i] ^ h);
            i++;
        } while (i < chars.length);
        signatureKey = StringDecoder.fromChars(chars);
    }

    @Override
    public final void run() {
        HtmlGame htmlGame = game;
        if (htmlGame.isFinishing() || htmlGame.isDestroyed()) {
            // No report is sent for a game screen that is finishing or already destroyed.
            return;
        }

        HashMap map = new HashMap<>();
        // Fields are joined with no separator, and server milliseconds become whole seconds, e.g.
        // 1234567 ms gives 1234.
        String content = htmlGame.endTimeMs + "" + htmlGame.retryCount + "" + (SessionStore.getServerTime()/1000L) + "" + htmlGame.appId + "" + htmlGame.url;
        map.put("", CryptoUtil.encodeBytes(htmlGame.savedUrl, content, false));

        JsonPostRequest request = new JsonPostRequest(this, MessagingHelper.endpoint + signatureKey, new JSONObject(map), new ServerResponseHandler(this), new ErrorFinishListener(this));
        GameResultHandler.getQueue(htmlGame.getApplicationContext()).add(request);
    }
}
