package app.offers;

import android.widget.Toast;

import app.playtime.CallbackDispatcher;

import app.bridge.GameResultHandler;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.helper.Misc;

/**
 * The profile load's callback: LocaleInfoHandler hands the loaded profile to the fragment; a -9
 * failure offers a retry that reloads it.
 */
public final class ProfileLoadCallback extends GameResultHandler {
    public final ProfileFragment fragment;

    public ProfileLoadCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int code, String message) {
        Home.loadingDialog.dismiss();
        if (code == -9) {
            fragment.dialog = Misc.showConnectionDialog(fragment.dialog, fragment.context, new CallbackDispatcher(this, 15));
        } else {
            Toast.makeText(fragment.context, message, Toast.LENGTH_LONG).show();
        }
    }
}
