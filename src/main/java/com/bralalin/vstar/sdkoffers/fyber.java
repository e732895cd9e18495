/*
 * Opens the Fyber offer wall for the user given in the "user" extra, using the app id and security
 * token in the serialized "info" map. onCreate finishes at once when either extra is missing, and
 * otherwise shows a loading dialog, configures and starts the SDK and requests the offer wall with
 * a FyberListener that takes over from there. The active flag is set in onCreate and cleared in
 * onStop, so FyberListener ignores results that come in while the activity is stopped, and
 * onRestart recreates the activity to request again.
 */
package com.bralalin.vstar.sdkoffers;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fyber.Fyber;

import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;

import app.bridge.GameResultHandler;

import com.fyber.requesters.OfferWallRequester;

import com.fyber.requesters.RequestCallback;

import java.util.HashMap;

public class fyber extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    public Dialog progressDialog;
    public boolean active;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        active = true;
        HashMap hashMap = null;
        Intent intent = getIntent();
        // A missing extra leaves hashMap null, and a value that is not a HashMap fails the cast
        // and is swallowed, so both reach the finish below.
        try {
            hashMap = (HashMap) intent.getSerializableExtra("info");
        } catch (Exception ignore) {}
        String user_id = intent.getStringExtra("user");

        if (hashMap == null || user_id == null) {
            finish();
            return;
        }

        progressDialog = Misc.createLoadingDialog(this);
        progressDialog.show();

        try {
            Fyber offerwall = Fyber.with(this, (String)hashMap.get("app_id"));
            String security_token = (String)hashMap.get("security_token");
            // The token and user id are written only while offerwall.started reads false; the token is
            // trimmed first.
            if (!offerwall.started.get()) {
                offerwall.settings.credentials.securityToken = security_token != null ? security_token.trim() : null;
            }
            // The user id is written only when GameResultHandler.isValid accepts it; otherwise the
            // SDK keeps whatever user id it already holds.
            if (!offerwall.started.get() && GameResultHandler.isValid(user_id)) {
                offerwall.settings.credentials.userId = user_id;
            }
            offerwall.start();
            RequestCallback callback = new FyberListener(this);
            OfferWallRequester.create(callback).request(this);
        } catch (Exception ex) {
            if(!active) {
                return;
            }
            Toast.makeText(this, ex.getMessage() + "", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public final void onStop() {
        // Clearing the flag before the superclass call makes FyberListener ignore every callback
        // from this point on.
        active = false;
        super.onStop();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // A result that arrived while stopped was dropped, so the offer wall is asked for again.
        if (progressDialog.isShowing()) {
            recreate();
        }
    }

}
