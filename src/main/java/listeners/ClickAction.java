package listeners;

import android.view.View;

import org.eldatia.mintlib.HtmlGame;
import org.eldatia.mintlib.PPV;

/** Clicks of the mintlib screens, by kind: 3 "yes" of HtmlGame's exit dialog (leave the game), 4 PPV's back arrow. */
public final class ClickAction implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 3) {
            HtmlGame game = (HtmlGame) target;
            game.exitDialog.dismiss();
            HtmlGame.callSuperBack(game);
        } else {
            ((PPV) target).onBackPressed();
        }
    }
}
