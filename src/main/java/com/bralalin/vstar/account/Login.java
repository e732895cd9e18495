/*
 * Drives sign-in from three buttons: Google, email login and registration, each wired to a
 * LoginClickListener kind. Email login and password recovery live in dialogs that are built on
 * first use and reused afterwards, and validate supplies the error text for their form. Google's
 * answer comes back through onActivityResult with request code 235, and a finished registration
 * through registerLauncher. Both meet in handleSignIn, which either posts the Google token to the
 * server or, given null, goes straight to Home. completeLogin closes this screen once Home is
 * started.
 */
package com.bralalin.vstar.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;

import java.util.HashMap;

import app.account.listeners.FormClickListener;
import app.account.listeners.LoginClickListener;
import app.account.listeners.RequestCallback;
import app.bridge.AppInfo;
import app.bridge.CacheStore;
import app.bridge.LoginHandler;
import app.bridge.MessagingHelper;
import app.playtime.CallbackDispatcher;

import android.preference.PreferenceManager;

/** Sign-in screen: Google, email (login dialog, password recovery) or a new account. */
public class Login extends BaseActivity {

    /**
     * Static, so code outside this activity can read the preferences once onCreate has set them;
     * it is null before the first onCreate.
     */
    public static SharedPreferences prefs;
    public Dialog progressDialog, loginDialog, recoveryDialog, dialog, retryDialog;
    public boolean busy;
    public TextView recoveryError;
    public ActivityResultLauncher<Intent> registerLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        applyContentPadding(findViewById(R.id.contentPadding));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        progressDialog = Misc.createLoadingDialog(this);
        // The listener's second argument picks the action: 0 Google, 1 register, 2 the email
        // dialog; kinds 3 to 5 are attached inside the dialogs below.
        findViewById(R.id.login_google).setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.login_register).setOnClickListener(new LoginClickListener(this, 1));
        findViewById(R.id.login_email).setOnClickListener(new LoginClickListener(this, 2));
        // Register answers 8 once the account is made; the dispatcher then calls handleSignIn(null).
        registerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new CallbackDispatcher(this, 12));
    }

    /** Returns the error text for the first bad field, or null when both are valid. */
    public final String validate(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return getString(R.string.invalid_email);
        } else if (password.isEmpty()) {
            return getString(R.string.enter_pass);
        } else if (password.length() < 8) {
            return getString(R.string.pass_min);
        } else if (password.length() > 20) {
            return getString(R.string.pass_max);
        }
        return null;
    }

    public final void showLoginDialog() {
        // The dialog is made once and then reused, so typed text survives between shows;
        // complete() depends on it having been made here.
        if (loginDialog == null) {
            loginDialog = Misc.createDialog(this, R.layout.dialog_login, 0.8f);
            EditText email = loginDialog.findViewById(R.id.dialog_login_email);
            EditText password = loginDialog.findViewById(R.id.dialog_login_pass);
            // Kind 0 receives both fields and reads them at click time; the recovery form below
            // uses kind 1.
            loginDialog.findViewById(R.id.dialog_login_btn).setOnClickListener(new FormClickListener(this, email, password, 0));
            loginDialog.findViewById(R.id.dialog_login_forgot).setOnClickListener(new LoginClickListener(this, 3));
            loginDialog.findViewById(R.id.dialog_login_close).setOnClickListener(new LoginClickListener(this, 4));
        }
        loginDialog.show();
    }

    public final void showRecoveryDialog() {
        if (recoveryDialog == null) {
            recoveryDialog = Misc.createDialog(this, R.layout.dialog_recovery, 0.8f);
            recoveryError = recoveryDialog.findViewById(R.id.dialog_recovery_error);
            Button button = recoveryDialog.findViewById(R.id.dialog_recovery_btn);
            // The recovery listener receives the email field and the button itself, alongside kind
            // 1.
            button.setOnClickListener(new FormClickListener(this, recoveryDialog.findViewById(R.id.dialog_recovery_email), button, 1));
            recoveryDialog.findViewById(R.id.dialog_recovery_back).setOnClickListener(new LoginClickListener(this, 5));
        }
        recoveryDialog.show();
    }

    /** Signed in: on to Home. */
    public final void completeLogin(Dialog shown) {
        // The given dialog is dismissed first; finish then removes Login, so pressing back in Home
        // does not return here.
        shown.dismiss();
        startActivity(new Intent(this, Home.class));
        finish();
    }

    /** Retry after a connection error: the login form is sent again. */
    public final void complete() {
        // performClick reruns the login button's listener, so the email and password still in the
        // fields are submitted again.
        loginDialog.findViewById(R.id.dialog_login_btn).performClick();
    }

    /**
     * Signs in on the server with a Google id token. null means Register has just made the
     * account and stored its login, so Home opens directly.
     */
    public final void handleSignIn(String token) {
        // Register's result arrives with null, because its account is already signed in, so no
        // server call is made.
        if (token == null) {
            completeLogin(progressDialog);
            return;
        }
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The request carries the token and the client id; the token is also kept in
        // RequestCallback kind 0.
        map.put(AppInfo.strings[25], token);
        map.put(AppInfo.strings[8], AppInfo.getClientId(this));
        CacheStore.enqueueJsonRequest(this, MessagingHelper.endpoint + AppInfo.strings[19], map, null, true,
                new LoginHandler(this, new RequestCallback(0, this, token)));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 235 is read as a Google sign-in result; any other request code is ignored
        // here.
        if (requestCode == 235) {
            try {
                // getResult throws ApiException when sign-in did not succeed; its message is
                // toasted, the spinner is never shown, and nothing else happens.
                handleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getIdToken());
            } catch (ApiException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
