/*
 * Handles the two Tos buttons. Kind 0 just closes the screen; any other kind records acceptance
 * under tos, starts Login and closes Tos.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.bralalin.vstar.Tos;
import com.bralalin.vstar.account.Login;

/** Listener for terms screen accept/cancel buttons. */
public final class TosClickListener implements View.OnClickListener {

	public final Tos tos;
	public final int kind;
	
	/** Listener for terms screen accept/cancel buttons. */
public TosClickListener(Tos tos, int kind) {
		this.kind = kind;
		this.tos = tos;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
          case 0 -> {
              tos.finish();
          }
          default -> {
              // apply updates the preference in memory at once and writes it to disk in the
              // background.
              tos.prefs.edit().putBoolean("tos", true).apply();
              Intent intent = new Intent(tos, Login.class);
              intent.addFlags(268468224);
              tos.startActivity(intent);
              tos.finish();
          }
        }
	}
}
