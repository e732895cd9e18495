/*
 * Drives the Login screen through its three sign-in paths: the email dialog, password recovery and
 * Google sign-in. Each request throws LinkageError once it reaches the messaging layer. A test
 * therefore checks the screen state left at that point, such as the busy flag, the progress dialog
 * or the button text. It then calls ResponseCallback or RequestCallback itself with a server
 * answer and checks what Login does next.
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.listeners.RequestCallback;
import app.ui.ResponseCallback;

import com.bralalin.vstar.account.Login;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * An empty intent is enough for Login; setup takes the activity through create, start and
     * resume.
     */
    private Login open() {
        return Robolectric.buildActivity(Login.class, new Intent()).setup().get();
    }

    /**
     * android.R.id.message is the TextView where an AlertDialog puts its message, so this reads
     * the text of alert-style dialogs.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Takes the next intent the screen started, so consecutive calls check consecutive launches.
     */
    private static void assertStarted(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailLoginChecksTheFieldsSendsAndOpensHome() {
        Login login = open();
        login.findViewById(R.id.login_email).performClick();
        Dialog form = login.loginDialog;
        // With both fields empty, a click only shows the invalid_email dialog, and busy stays
        // false, so no request starts.
        form.findViewById(R.id.dialog_login_btn).performClick();
        assertEquals(login.getString(R.string.invalid_email), message(ShadowDialog.getLatestDialog()));
        assertFalse(login.busy);
        ((EditText) form.findViewById(R.id.dialog_login_email)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.dialog_login_pass)).setText("secret123");
        // The request itself goes through MessagingHelper's hidden table and stops there.
        assertThrows(LinkageError.class, () -> form.findViewById(R.id.dialog_login_btn).performClick());
        // busy and the progress dialog are set before the request throws, so they stay on
        // afterwards.
        assertTrue(login.busy);
        assertTrue(login.progressDialog.isShowing());
        // Type 2 with an empty answer opens Home and finishes Login.
        new ResponseCallback(login, 2).onResult("");
        assertStarted(Home.class, login);
        assertTrue(login.isFinishing());
    }

    @Test
    public void recoveryChecksTheAddressSendsAndShowsTheAnswer() {
        Login login = open();
        login.findViewById(R.id.login_email).performClick();
        login.loginDialog.findViewById(R.id.dialog_login_forgot).performClick();
        Dialog recovery = login.recoveryDialog;
        assertTrue(recovery.isShowing());
        Button retrieve = recovery.findViewById(R.id.dialog_recovery_btn);
        // An empty address shows invalid_email in the dialog's own error view instead of sending.
        retrieve.performClick();
        assertEquals(View.VISIBLE, login.recoveryError.getVisibility());
        assertEquals(login.getString(R.string.invalid_email), login.recoveryError.getText().toString());
        ((EditText) recovery.findViewById(R.id.dialog_recovery_email)).setText("ann@example.com");
        assertThrows(LinkageError.class, retrieve::performClick);
        // The button label changes to please_wait before the request goes out.
        assertEquals(login.getString(R.string.please_wait), retrieve.getText().toString());
        // A type 1 answer tied to the retrieve button shows the server text in an AlertDialog.
        new RequestCallback(1, login, retrieve).onSuccess("A new password was sent.");
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new password was sent.", message(answer));
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The work posted by the positive button runs only after the main looper is idled, and
        // that work finishes Login.
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
    }

    @Test
    public void googleSignInHandsTheTokenToTheServerLogin() {
        Login login = open();
        login.findViewById(R.id.login_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Google sign-in is started for a result with request code 235, and the intent must
        // resolve to the Play services sign-in activity.
        assertEquals(235, signIn.requestCode);
        assertEquals(SignInHubActivity.class.getName(), login.getPackageManager().resolveActivity(signIn.intent, 0).activityInfo.name);
        // Stands in for Google's sign-in app: its answer carries the signed-in account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "id-token", "ann@example.com", null, null, null, null, 0L, "1", new HashSet<>());
        // The signed-in account is read from the "googleSignInAccount" extra of the returned
        // intent.
        Intent answer = new Intent().putExtra("googleSignInAccount", account);
        // Handling the result sends the ID token to the server, which throws; the progress dialog
        // is already showing by then.
        assertThrows(LinkageError.class, () -> shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, answer));
        assertTrue(login.progressDialog.isShowing());
        // Type 0 with the token stores reg_done = "1" in Login.prefs and opens Home.
        new RequestCallback(0, login, "id-token").onSuccess("");
        assertEquals("1", Login.prefs.getString("reg_done", null));
        assertStarted(Home.class, login);
    }
}
