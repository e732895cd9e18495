/*
 * Runs registration from Login and back again. Login's register button starts Register for a
 * result, and the form is then checked field by field. The request throws LinkageError, so
 * ResponseCallback type 3 is called by hand. Register then ends with result code 8 and a stored
 * reg_done flag, and handing that code back to Login makes it open Home.
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ui.ResponseCallback;

import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.account.Register;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerChecksTheFormSendsAndReturns8ToLoginWhichOpensHome() {
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The started-for-result intent is kept, so Register is built from it and the result is
        // later delivered to the same request.
        ShadowActivity.IntentForResult start = shadowOf(login).getNextStartedActivityForResult();
        Register register = Robolectric.buildActivity(Register.class, start.intent).setup().get();
        register.nameInput.setText("Ann");
        register.emailInput.setText("ann");
        register.passwordInput.setText("secret123");
        // With "secret124" against "secret123", the first click reports pass_not_match on the
        // confirm field, even though "ann" is also not a valid address, so passwords are checked
        // first.
        register.confirmInput.setText("secret124");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals(register.getString(R.string.pass_not_match), register.confirmInput.getError().toString());
        register.confirmInput.setText("secret123");
        // With the passwords matching, "ann" now fails as invalid_email on the email field.
        register.findViewById(R.id.register_btn).performClick();
        assertEquals(register.getString(R.string.invalid_email), register.emailInput.getError().toString());
        register.emailInput.setText("ann@example.com");
        // The request goes through hidden tables (AppInfo's path, CryptoUtil) and stops there.
        assertThrows(LinkageError.class, () -> register.findViewById(R.id.register_btn).performClick());
        assertTrue(register.progressDialog.isShowing());
        new ResponseCallback(register, 3).onResult("");
        // Success sets result code 8, stores reg_done = "1" and finishes Register.
        assertEquals(8, shadowOf(register).getResultCode());
        assertEquals("1", Login.prefs.getString("reg_done", null));
        assertTrue(register.isFinishing());
        // Login treats result 8 without data as a finished registration and opens Home.
        shadowOf(login).receiveResult(start.intent, 8, null);
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
