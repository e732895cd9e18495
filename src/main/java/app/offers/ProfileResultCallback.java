package app.offers;

import android.content.Intent;
import android.widget.Toast;

import app.bridge.AppInfo;

import app.bridge.GameResultHandler;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.helper.Misc;

import storage.LocalStore;

/**
 * Result of a profile request: kind 0 the account deletion (success clears the local data and
 * goes to Login), kind 2 the avatar upload (success shows the server's message).
 */
public final class ProfileResultCallback extends GameResultHandler {
    public final ProfileFragment fragment;
    public final int kind;

    public ProfileResultCallback(ProfileFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onResult(String message) {
        Home.loadingDialog.dismiss();
        if (kind == 0) {
            LocalStore.clear();
            AppInfo.reset(fragment.context);
            fragment.startActivity(new Intent(fragment.context, Login.class));
            fragment.activity.finish();
        } else {
            Misc.showMessage(fragment.context, message, false);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        Home.loadingDialog.dismiss();
        Toast.makeText(fragment.context, message, Toast.LENGTH_LONG).show();
    }
}
