/*
 * Handles the outcome of a game load for an HtmlGame activity. On failure it hides the loading
 * view and passes the error to a static handler found by reflection under the app's package name.
 * If that lookup or call fails, it shows a long toast and closes the activity. On success it
 * copies the URL, retry count and paused state from the result map into the game and then posts a
 * follow-up task to the UI thread.
 */
package app.bridge;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import text.StringDecoder;
import java.util.HashMap;

import org.eldatia.mintlib.HtmlGame;

public final class GameCallback extends GameResultHandler {

    public static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[6];
        String[] packs = {"", ""};
        int[] limits = {29, 13};
        int[] firstLengths = {12, 7};
        int count = 0;
        for (int pack = 0; pack < packs.length; pack++) {
            String packed = packs[pack];
            int start = 0;
            int length = firstLengths[pack];
            while (true) {
                char[] chars = packed.substring(start, start + length).toCharArray();
                int position = 0;
                do {
                    chars[position] = (char) (mask(position % 7) ^ chars[position]);
                    position++;
                } while (position < chars.length);
                decoded[count++] = StringDecoder.fromChars(chars);
                int next = start + length;
                if (next >= limits[pack]) {
                    break;
                }
                length = packed.charAt(next);
                start = next + 1;
            }
        }
        strings = decoded;
    }

    private static int mask(int position) {
        switch (position) {
            case 0:
                return 82;
            case 1:
                return 63;
            case 2:
                return 10;
            case 3:
                return 53;
            case 4:
                return 41;
            case 5:
                return 17;
            default:
                return 127;
        }
    }

    public final HtmlGame game;

    public GameCallback(HtmlGame g) { this.game = g; }

    @Override
    public void onFailure(int code, String message) {
        HtmlGame g = game;
        g.loadingView.setVisibility(View.GONE);

        try {
            // The class name is the runtime package name plus a table suffix, and the static
            // method must take exactly (Activity, Integer, String); code is boxed to Integer to
            // match.
            Class<?> clazz = Class.forName(g.getApplicationContext().getPackageName() + strings[0]);
            clazz.getMethod(strings[5], Activity.class, Integer.class, String.class)
                    .invoke(null, g, code, message);
        } catch (Exception e) {
            // Reached for any reflection error, including an exception thrown inside the handler
            // itself, and the activity is finished right after the toast.
            Toast.makeText(g, strings[4] + message, Toast.LENGTH_LONG).show();
            g.finish();
        }
    }

    public void onGameData(HashMap data) {
        // gameUrl is static, so the value is shared by every HtmlGame instance.
        HtmlGame.gameUrl = (String) data.get(strings[1]);
        // A missing or non-numeric entry throws NumberFormatException here and skips the remaining
        // steps, including the posted task.
        game.retryCount = Integer.parseInt((String) data.get(strings[2]));
        // A missing entry makes this equals call throw NullPointerException.
        game.paused = ((String) data.get(strings[3])).equals("");

        // Posted only after the three fields are set, so the task sees the new values.
        game.runOnUiThread(new PostedTask(this, 3));
    }
}
