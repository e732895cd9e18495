/*
 * Handles the result of a request started from the Deeplink screen by updating that screen's
 * message view, action button and action layout, and by dismissing its progress dialog. The mode
 * field picks the behaviour. In mode 0, success restarts the app at Splash in a fresh task. In any
 * other mode, success shows the server message and leaves the restart to a DeeplinkClickListener
 * in mode 1. On failure both modes show the message and reveal the action button, but each mode
 * wires the button differently.
 */
package app.account.listeners;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.bralalin.vstar.R;

import app.bridge.GameResultHandler;

import handlers.IndexedClickListener;

public final class DeeplinkCallback extends GameResultHandler {

    /**
     * Fixed at construction and checked in both callbacks; 0 selects one branch and every other
     * value selects the other.
     */
    public final int mode;
    public final com.bralalin.vstar.account.Deeplink deeplink;

    public DeeplinkCallback(com.bralalin.vstar.account.Deeplink deeplink, int mode) {
        super();
        this.mode = mode;
        this.deeplink = deeplink;
    }


    @Override
    public final void onFailure(int errorCode, String message) {
        if (this.mode == 0) {
            // Error code 9 keeps the current message text, while every other code replaces it with
            // the failure message.
            if (errorCode != 9) {
                deeplink.messageView.setText(message);
            }

            deeplink.actionButton.setText(deeplink.getString(R.string.cancl));
            deeplink.actionButton.setTextColor(Color.YELLOW);
            // In mode 0 the button gets an IndexedClickListener with index 5 that holds this
            // callback.
            deeplink.actionButton.setOnClickListener(new IndexedClickListener(this, 5));

            deeplink.actionLayout.setVisibility(View.VISIBLE);
            deeplink.progressDialog.dismiss();
        } else {

            if (errorCode != 9) {
                deeplink.messageView.setText(message);
            }

            deeplink.actionButton.setText(deeplink.getString(R.string.cancl));
            deeplink.actionButton.setTextColor(Color.YELLOW);
            // Here the button closes the whole task through DeeplinkClickListener mode 0.
            deeplink.actionButton.setOnClickListener(new DeeplinkClickListener(this, 0));

            deeplink.actionLayout.setVisibility(View.VISIBLE);
            deeplink.progressDialog.dismiss();
        }
    }

    @Override
    public final void onSuccess(String message) {
        if (this.mode == 0) {
            deeplink.progressDialog.dismiss();
            Intent intent = new Intent(deeplink.getApplicationContext(), com.bralalin.vstar.Splash.class);
            // CLEAR_TASK combined with NEW_TASK removes every activity in the task, so Splash
            // becomes the only one and Back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            deeplink.startActivity(intent);
            deeplink.finish();
        } else {

            deeplink.messageView.setText(message);
            // The button keeps its current text; a click resets AppInfo and restarts from Splash
            // through mode 1.
            deeplink.actionButton.setOnClickListener(new DeeplinkClickListener(this, 1));

            deeplink.actionLayout.setVisibility(View.VISIBLE);
            deeplink.progressDialog.dismiss();
        }
    }
}
