package actions;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bralalin.vstar.Home;

import app.offers.UploadCallback;

/**
 * kind 1 shares the text extra from the fragment owner; kind 4 closes the avatar reminder dialog,
 * remembers that it was seen and opens the picker.
 */
public final class ExtraClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ExtraClickListener(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1: {
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, (String) extra);
                ((Fragment) owner).startActivity(Intent.createChooser(intent, null));
                break;
            }
            default: {
                ((Dialog) owner).dismiss();
                Home.prefs.edit().putBoolean("avatar", true).apply();
                ((UploadCallback) extra).launchPicker();
            }
        }
    }
}
