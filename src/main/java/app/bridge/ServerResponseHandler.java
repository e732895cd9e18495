package app.bridge;

import android.widget.Toast;

import org.json.JSONObject;
import org.eldatia.mintlib.HtmlGame;
import text.StringDecoder;

public final class ServerResponseHandler implements com.android.volley.Response.Listener {
    public static final String[] keys;
    public final GameStatsTask host;

    static {
        String[] decoded = new String[2];
        int position = -1;
        int count = 0;
        char chunkLength = '\u0007';
        while (true) {
            int start = position + 1;
            char[] chars = "".substring(start, start + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            // Each character is XOR-ed with a key that repeats every seven characters.
            do {
                int step = index % 7;
                chars[index] = (char) (chars[index] ^ (step != 0
                        ? step != 1 ? step != 2 ? step != 3 ? step != 4 ? step != 5 ? 67 : 119 : 37 : 98 : 93 : 70 : 49));
                index++;
            } while (index < length);
            decoded[count++] = StringDecoder.decode(chars);
            position = start + chunkLength;
            if (position >= 14) {
                break;
            }
            chunkLength = "".charAt(position);
        }
        keys = decoded;
    }

    public ServerResponseHandler(GameStatsTask gameDataTask) {
        this.host = gameDataTask;
    }
    @Override
    public void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        try {
            if (object.getInt(ServerResponseHandler.keys[1]) < 1) {
                HtmlGame game = this.host.game;
                Toast.makeText(game, object.getString(ServerResponseHandler.keys[0]), Toast.LENGTH_LONG).show();
                game.finish();
                game.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }
            HtmlGame game = this.host.game;
            game.mainHandler.postDelayed(game.retryTask, (long)game.retryCount * 1000);
        }
        catch (Exception e) {
            this.host.game.finish();
            this.host.game.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
