package app.ui;

import android.app.Dialog;
import android.view.View;

import com.bralalin.vstar.Splash;

/** Dismisses the dialog and moves on to the next screen. */
public final class DialogContinueListener implements View.OnClickListener {

	public final Splash splash;
	public final Dialog dialog;
	public final boolean flag;

	/** Dismisses the dialog and moves on to the next screen. */
public DialogContinueListener(Splash splash, Dialog dialog, boolean flag) {
		this.splash = splash;
		this.dialog = dialog;
		this.flag = flag;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first. flag is passed on unchanged to openNextScreen.
		dialog.dismiss();
		splash.openNextScreen(flag);
	}
}
