package app.account.listeners;

import android.content.DialogInterface;

import com.bralalin.vstar.account.Login;

/**
 * An OnClickListener that dismisses the dialog and closes the Login activity.
 */
public final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * parent.owner must be a Login, as it is in RequestCallback mode 1; any other owner makes the
     * cast throw.
     */
    public final RequestCallback parent;

    public ExitDialogClickListener(RequestCallback parent) {
        this.parent = parent;
    }

    // Make it exit.
        @Override
    public final void onClick(DialogInterface dialog, int which) {

            // Dismisses the dialog, then finishes the Login activity.
            dialog.dismiss();
            ((Login) this.parent.owner).finish();

        }
}
