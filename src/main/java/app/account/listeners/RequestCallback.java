/*
 * Receives request results for the Login activity and ProfileFragment, with mode picking how to
 * treat them. Mode 0 completes a login, mode 1 completes a password recovery request, and any
 * other value completes a profile update. owner is cast to Login or ProfileFragment by mode, and
 * extra carries either a String or the recovery Button. An error code of -9 in each mode opens a
 * connection dialog whose RetryAction holds this callback, so a retry reports back here.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import actions.RetryAction;

import app.bridge.AppInfo;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.helper.Misc;

import androidx.appcompat.app.AlertDialog;

import app.offers.ProfileFragment;

import storage.LocalStore;

import app.bridge.GameResultHandler;

/**
 * RequestCallback, for use inside the Login activity and ProfileFragment.
 */
public final class RequestCallback extends GameResultHandler {

    public final int mode;
    public final Object owner;
    /**
     * Holds a String in mode 0 and the default mode (given to RetryAction, and on profile success
     * shown as the new name), and the Button in mode 1.
     */
    public final Object extra;

    public RequestCallback(int mode, Object owner, Object extra) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onFailure(int errorCode, String message) {
        switch (this.mode) {
            case 0:
            Login login = (Login) this.owner;
            login.progressDialog.dismiss();
            // -9 opens a connection dialog with RetryAction 7; every other code becomes a plain
            // toast.
            if (errorCode == -9) {
                // The returned dialog is stored in retryDialog and passed back in on the next
                // call.
                login.retryDialog = Misc.showConnectionDialog(login.retryDialog, login, new RetryAction(7, this,
                        (String) this.extra));
            } else {
                Toast.makeText(login, message,
                        Toast.LENGTH_LONG).show();
            }
            break;

            case 1:
                Button otpButton = (Button) this.extra;
                Login loginScreen = (Login) this.owner;
                // The recovery dialog becomes cancelable again on every failure, undoing the lock
                // set by FormClickListener.
                loginScreen.recoveryDialog.setCancelable(true);
                if (errorCode == -9) {
                    // On -9, busy stays set and the recovery dialog gives way to a connection
                    // dialog whose RetryAction 8 holds the button.
                    loginScreen.recoveryDialog.dismiss();
                    loginScreen.retryDialog = Misc.showConnectionDialog(loginScreen.retryDialog, loginScreen, new RetryAction(8, this, otpButton)) ;
                } else {
                    // Other errors release busy, restore the button text and show the message
                    // inside the recovery dialog.
                    loginScreen.busy = false;
                    otpButton.setText(loginScreen.getString(R.string.retrieve));
                    loginScreen.recoveryError.setText(message);
                    loginScreen.recoveryError.setVisibility(View.VISIBLE);
                }
                break;
            default:
                ProfileFragment fragment = (ProfileFragment) this.owner;
                // The shared loading dialog is dismissed before any error branch runs.
                Home.loadingDialog.dismiss();
                switch (errorCode) {
                    case -9:
                        fragment.retryDialog = Misc.showConnectionDialog(fragment.retryDialog, fragment.context, new RetryAction(9, this,
                                (String) this.extra));
                        break;
                    case -1:
                        // In fragment mode 4 the current-password field is cleared for -1 and for
                        // every other code except -9; -1 uses Misc.showMessage instead of a toast.
                        if (fragment.mode == 4)
                            fragment.currentPassEdit.setText("");
                        Misc.showMessage(fragment.context, message, false);
                        break;
                    default:
                        Toast.makeText(fragment.context, message,
                                Toast.LENGTH_LONG).show();
                        if (fragment.mode == 4)
                            fragment.currentPassEdit.setText("");
                }
        }
    }

    @Override
    public final void onSuccess(String message) {
        switch (this.mode) {
            case 0:
                // commit writes synchronously, so reg_done is saved before completeLogin runs.
                Login.prefs.edit().putString("reg_done",
                        "1").commit();
                Login login = (Login) this.owner;
                login.completeLogin(login.progressDialog);
                break;
            case 1:
                Login loginScreen = (Login) this.owner;
                loginScreen.recoveryDialog.setCancelable(true);
                loginScreen.recoveryDialog.dismiss();
                // A non-cancelable dialog shows the server message, and its only button runs
                // ExitDialogClickListener, which dismisses it and finishes Login.
                AlertDialog.Builder builder = new AlertDialog.Builder(loginScreen);
                builder.setMessage(message);
                builder.setCancelable(false);
                String okay = loginScreen.getString(R.string.okay);
                ExitDialogClickListener listener = new ExitDialogClickListener(this);
                builder.setPositiveButton(okay, listener);
                builder.create().show();
                break;
            default:
                // The frag_profile cache entry is set to null on every profile success, before the
                // mode check.
                LocalStore.cache.put("frag_profile", null);
                Home.loadingDialog.dismiss();
                ProfileFragment fragment = (ProfileFragment) this.owner;
                // Fragment mode 2 shows the new name from extra. Mode 4 clears LocalStore, resets
                // AppInfo, opens Login and finishes the hosting activity. Other modes only clear
                // the cache entry and the dialog.
                if (fragment.mode == 2) {
                    fragment.nameView.setText((String) this.extra);
                    Toast.makeText(fragment.context,
                            fragment.getString(R.string.ok),
                            Toast.LENGTH_LONG).show();
                } else if (fragment.mode == 4) {
                    LocalStore.clear();
                    AppInfo.reset(fragment.context);
                    fragment.startActivity(new Intent(fragment.context,
                            Login.class));
                    fragment.activity.finish();
                }
        }
    }
}
