/*
 * Receives the outcome of an offer wall request made by the fyber activity. On success it starts
 * the returned intent, dismisses the loading dialog and finishes the activity a second later
 * through FyberFinisher. On error it dismisses the dialog if it is showing, turns the code into a
 * message, shows it through MainThreadAction on the UI thread and finishes. Both callbacks return
 * without doing anything once the activity's active flag is false, which fyber.onStop sets.
 */
package com.bralalin.vstar.sdkoffers;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;

import app.playtime.MainThreadAction;

import com.fyber.requesters.RequestCallback;

class FyberListener implements RequestCallback {

    public final fyber activity;

    FyberListener(fyber activity) {
        this.activity = activity;
    }

    @Override
    public void onAdAvailable(Intent intent) {
        // A result that arrives after onStop is dropped here; fyber.onRestart then recreates the
        // activity because the dialog is still showing.
        if(!activity.active) {
            return;
        }
        activity.startActivity(intent);
        activity.progressDialog.dismiss();
        // Finishing waits 1000 ms instead of happening now; the Handler posts to the Looper of the
        // thread this callback runs on.
        new Handler().postDelayed(new FyberFinisher(this), 1000);
    }

    @Override
    public void onRequestError(int error) {
        if(!activity.active) {
            return;
        }
        Dialog progressDialog = activity.progressDialog;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String str = null;
        // Codes 1 through 9 each map to one fixed message; any other code takes the default
        // branch.
        switch (error) {
            case 1:
                str = "Only devices with webkit installed and running Android API level 14 and above are supported";
                break;
            case 2:
                str = "Internet connection error";
                break;
            case 3:
                str = "An unknown error occurred";
                break;
            case 4:
                str = "You need to start the SDK";
                break;
            case 5:
                str = "You need to provide the correct callback for the requester";
                break;
            case 6:
                str = "The context reference cannot be null";
                break;
            case 7:
                str = "The security token was not provided when starting the SDK.";
                break;
            case 8:
                str = "An error happened while trying to retrieve ads";
                break;
            case 9:
                str = "The SDK is unable to request right now because it is either already performing a request or showing an ad";
                break;
            default:
                throw null;
        }
        final String msg = str;
        // The message is handed to MainThreadAction on the UI thread, and finish() follows without
        // waiting for it.
        activity.runOnUiThread(new MainThreadAction(13, activity, msg));
        activity.finish();
    }

}
