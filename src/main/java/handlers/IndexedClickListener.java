package handlers;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.account.listeners.DeeplinkCallback;
import app.offers.InviteFragment;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.offers.APIOffers;

/** One click listener for several screens; kind picks the action and what target is. */
public final class IndexedClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public IndexedClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // Home's referral button; while a gift category is open (tabCount 1) it is the back
            // button to the gifts list.
            case 4 -> {
                Home home = (Home) target;
                if (Home.tabCount == 1) {
                    home.getSupportFragmentManager().popBackStack();
                } else {
                    home.selectTab(4);
                }
            }
            // Deeplink's cancel button after a failed login link.
            case 5 -> ((DeeplinkCallback) target).deeplink.finish();
            // Invite's copy button.
            case 6 -> {
                InviteFragment f = (InviteFragment) target;
                ClipboardManager clipboard = (ClipboardManager) f.context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Referral Link", f.refUrlView.getText()));
                Toast.makeText(f.context, f.getString(R.string.ref_code_copied), Toast.LENGTH_SHORT).show();
            }
            // A dialog's dismiss button.
            case 10 -> ((Dialog) target).dismiss();
            // APIOffers' close button.
            case 12 -> ((APIOffers) target).finish();
            default -> { }
        }
    }
}
