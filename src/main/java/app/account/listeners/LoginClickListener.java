/*
 * Routes clicks on Login screen controls by mode. Mode 0 starts Google sign-in, 1 opens Register,
 * 2 shows the login dialog, 3 switches from the login dialog to recovery, 4 closes the login
 * dialog, and any other value returns from recovery to the login dialog. Modes 3, 4 and the
 * default respect Login.busy, which FormClickListener sets while a request runs.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.bralalin.vstar.R;

/**
 * OnClickListener for {@link com.bralalin.vstar.account.Login}
 */
public final class LoginClickListener implements View.OnClickListener {

    public final int mode;
    public final com.bralalin.vstar.account.Login login;

    public LoginClickListener(com.bralalin.vstar.account.Login login, int mode) {
        this.mode = mode;
        this.login = login;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            // requestIdToken with the server client id asks for an ID token meant for that server,
            // and requestEmail adds the account email to the result that arrives under request
            // code 235.
            case 0:
                // Google
                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this.login, new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(this.login.getString(R.string.g_server_client_id))
                        .requestEmail().build());
                // 235: request code of the Google sign-in result
                this.login.startActivityForResult(googleSignInClient.getSignInIntent(), 235);
                break;
            case 1:
                this.login.registerLauncher.launch(new Intent(this.login, com.bralalin.vstar.account.Register.class));
                break;
            case 2:
                this.login.showLoginDialog();
                break;
            case 3:
                // While busy, switching to recovery is refused with a toast, whereas mode 4 and
                // the default ignore the click silently.
                if (!this.login.busy) {
                    this.login.loginDialog.dismiss();
                    this.login.showRecoveryDialog();
                } else {
                    Toast.makeText(this.login, this.login.getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                if (!this.login.busy) {
                    this.login.loginDialog.dismiss();
                }
                break;
            default:
                if (!this.login.busy) {
                    // Hides any error left from a failed recovery attempt before going back to the
                    // login dialog.
                    this.login.recoveryError.setVisibility(View.GONE);
                    this.login.recoveryDialog.dismiss();
                    this.login.showLoginDialog();
                }
        }
    }
}
