package app.bridge;

import android.view.View;

import org.eldatia.mintlib.HtmlGame;

/** "No" of HtmlGame's exit dialog: the game goes on. */
public final class CancelClickListener implements View.OnClickListener {
    public final HtmlGame game;

    public CancelClickListener(HtmlGame game) {
        this.game = game;
    }

    @Override
    public void onClick(View view) {
        game.exitDialog.dismiss();
    }
}
