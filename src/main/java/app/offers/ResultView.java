package app.offers;

import android.widget.Toast;

import app.playtime.CallbackDispatcher;

import app.bridge.GameResultHandler;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.helper.Misc;

/**
 * The profile load's callback: LocaleInfoHandler hands the loaded profile to listener; a -9
 * failure offers a retry that reloads target.
 */
public final class ResultView extends GameResultHandler {
    public final PreferenceStore target, listener;

    public ResultView(PreferenceStore target) {
        this.target = target;
        this.listener = target;
    }

    @Override
    public void onFailure(int code, String message) {
        Home.loadingDialog.dismiss();
        if (code == -9) {
            target.dialog = Misc.showConnectionDialog(target.dialog, target.context, new CallbackDispatcher(this, 15));
        } else {
            Toast.makeText(target.context, message, Toast.LENGTH_LONG).show();
        }
    }
}
