/*
 * Handles the Register screen's buttons. Mode 0 reads and checks the form, mode 1 opens the terms
 * page in the Surf activity, and any other value closes the screen. The form values are copied
 * into the Register owner's name, email and password fields before checking, and Register.register
 * runs only after every check passes.
 */
package app.account.listeners;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;

import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Surf;

import java.util.Objects;

/**
 * OnClickListener for {@link com.bralalin.vstar.account.Register} class.
 */
public final class RegisterClickListener implements View.OnClickListener {

    public final int mode;
    public final com.bralalin.vstar.account.Register owner;

    public RegisterClickListener(com.bralalin.vstar.account.Register owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

        @Override
        public final void onClick(View v) {
            switch (this.mode) {
                case 0:
                    // Get values in the edittexts
                    Objects.requireNonNull(owner.nameInput.getText());
                    owner.name = owner.nameInput.getText().toString();
                    Objects.requireNonNull(owner.emailInput.getText());
                    owner.email = owner.emailInput.getText().toString();
                    Objects.requireNonNull(owner.passwordInput.getText());
                    owner.password = owner.passwordInput.getText().toString();
                    Objects.requireNonNull(owner.confirmInput.getText());
                    String confirm = owner.confirmInput.getText().toString();

                    // The confirmation is compared first, so a mismatch is reported on the confirm
                    // field even when other fields are also wrong.
                    if (!owner.password.equals(confirm))
                        owner.confirmInput.setError(owner.getString(R.string.pass_not_match));
                    else {
                        String email = owner.email;
                        String password = owner.password;

                        // Checks run in order and stop at the first failure, so each click marks
                        // at most one field with an error.
                        if (owner.name.isEmpty()) {
                            owner.nameInput.setError(owner.getString(R.string.enter_name));
                        } else if (email.isEmpty() ||
                                !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            owner.emailInput.setError(owner.getString(R.string.invalid_email));
                        } else if (password.isEmpty()) {
                            owner.passwordInput.setError(owner.getString(R.string.enter_pass));
                        } else if (password.length() < 8) {
                            owner.passwordInput.setError(owner.getString(R.string.pass_min));
                        } else if (password.length() > 20) {
                            owner.passwordInput.setError(owner.getString(R.string.pass_max));
                        } else {
                            owner.register(); // Passed criteria, register
                        }
                    }
                    break;
                case 1:
                    owner.startActivity(new Intent(owner, Surf.class).putExtra(
                                    "url", "https://".concat(owner.getString(R.string.domain_name)).concat("/terms")));
                    break;
                default:
                    owner.finish();
            }
        }

}
