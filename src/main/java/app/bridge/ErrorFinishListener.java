/*
 * Handles a failed Volley request for a GameStatsTask by telling the user and closing the task's
 * screen. When the error arrives, it shows a long toast made of a fixed prefix plus the error's
 * message, finishes the task's game activity, and sets a fade transition for leaving it. The
 * prefix is built once, when the class loads.
 */
package app.bridge;

import android.widget.Toast;

import text.StringDecoder;

public final class ErrorFinishListener implements com.android.volley.Response.ErrorListener {
    /**
     * The task whose game activity is reported to and closed; assigned only in the constructor.
     */
    public final GameStatsTask task;

    public ErrorFinishListener(GameStatsTask gameStatsTask) {
        this.task = gameStatsTask;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError requestError) {
        GameStatsTask gameStatsTask = this.task;
        // If the error has no message, string concatenation appends the word "null" after the
        // prefix.
        Toast.makeText(gameStatsTask.game, MESSAGE_PREFIX + requestError.getMessage(), Toast.LENGTH_LONG).show();
        gameStatsTask.game.finish();
        // Called right after finish() so the fade animations replace the default exit transition.
        gameStatsTask.game.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Assigned only by the static initializer below, so it is ready before any error is handled.
     */
    public static final String MESSAGE_PREFIX;

    // Decode the obfuscated message prefix with a repeating 7-value XOR.
    static {
        char[] charArray = "".toCharArray();
        int i = 0;
        do {
            char c = charArray[i];
            // The XOR value depends on the position modulo 7; for example, index 8 gives 8 % 7 = 1
            // and uses 81.
            switch (i % 7) {
                case 0:
                    charArray[i] = (char) (c ^ 84);
                    break;
                case 1:
                    charArray[i] = (char) (c ^ 81);
                    break;
                case 2:
                    charArray[i] = (char) (c ^ 49);
                    break;
                case 3:
                    charArray[i] = (char) (c ^ 14);
                    break;
                case 4:
                    charArray[i] = (char) (c ^ 121);
                    break;
                case 5:
                    charArray[i] = (char) (c ^ 69);
                    break;
                default:
                    charArray[i] = (char) (c ^ 126);
                    break;
            }
            i++;
        } while (i < charArray.length);

        MESSAGE_PREFIX = StringDecoder.decode(charArray);
    }
}
