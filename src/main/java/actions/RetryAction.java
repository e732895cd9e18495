/*
 * Re-runs the step a connection dialog was opened for, casting callback.owner by kind to the
 * screen that owns the dialog. Each branch closes that screen's retryDialog first and then repeats
 * the failed step with what extra holds.
 */
package actions;

import app.account.listeners.RequestCallback;
import app.callbacks.RetryListener;
import app.offers.ProfileFragment;

import android.widget.Button;

import com.bralalin.vstar.account.Login;

/**
 * The retry button of a connection dialog opened by RequestCallback: 7 the Google server login,
 * 8 the password recovery, 9 the profile update.
 */
public final class RetryAction implements RetryListener {

    public final int kind;
    public final RequestCallback callback;
    public final Object extra;

    public RetryAction(int kind, RequestCallback callback, Object extra) {
        this.kind = kind;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public void onFinished() {
        // kind must match the owner type: 7 and 8 expect a Login as callback.owner, any other
        // value expects a ProfileFragment. extra must hold a String for 7 and the default branch
        // and a Button for 8, else the casts throw ClassCastException.
        switch (kind) {
            case 7 -> {
                Login login = (Login) callback.owner;
                login.retryDialog.dismiss();
                login.handleSignIn((String) extra);
            }
            case 8 -> {
                // Clicking the recovery button again sends the same address.
                Login login = (Login) callback.owner;
                login.retryDialog.dismiss();
                // The recovery dialog is shown again before its button is clicked from code.
                login.recoveryDialog.show();
                ((Button) extra).performClick();
            }
            default -> {
                ProfileFragment fragment = (ProfileFragment) callback.owner;
                fragment.retryDialog.dismiss();
                // With mode 4 the string is resent as a new password; any other mode resends it as
                // a name.
                if (fragment.mode == 4) {
                    fragment.changePassword((String) extra);
                } else {
                    fragment.updateName((String) extra);
                }
            }
        }
    }
}
