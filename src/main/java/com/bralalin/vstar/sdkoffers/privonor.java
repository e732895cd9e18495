/*
 * Opens the Playtime offer catalog for the user given in the "user" extra, configured from the
 * serialized "info" map. onCreate finishes at once when either extra is missing, and otherwise
 * shows a loading dialog and builds PlaytimeOptions with the user id and an optional placement. If
 * the SDK is already initialised it calls openCatalog directly; otherwise initPlaytime initialises
 * it with the map's sdk_hash and calls openCatalog on success. openCatalog starts the catalog and
 * registers a listener that dismisses the dialog when the catalog opens and finishes this activity
 * when it closes.
 */
package com.bralalin.vstar.sdkoffers;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeCatalogListener;
import io.privonor.sdk.PlaytimeException;
import io.privonor.sdk.PlaytimeInitialisationListener;
import io.privonor.sdk.PlaytimeNotInitializedException;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.PlaytimeParams;

import java.util.HashMap;

public class privonor extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    /**
     * Created only after the extras check, so it stays null when onCreate finishes early;
     * onDestroy checks for that.
     */
    public Dialog progressDialog;
    public HashMap info;
    public PlaytimeOptions options;
    /**
     * Stays null when no placement is configured, and null is then what sendUserEvent and
     * getCatalogIntent receive.
     */
    public PlaytimeParams params;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        HashMap hashMap = null;
        try {
            hashMap = (HashMap) intent.getSerializableExtra("info");
        } catch (Exception ignore) {}
        info = hashMap;
        String user_id = intent.getStringExtra("user");
        if (info == null || user_id == null) {
            finish();
            return;
        }

        progressDialog = Misc.createLoadingDialog(this);
        progressDialog.show();

        options = new PlaytimeOptions().setUserId(user_id);

        // Only set a placement when one has been configured
        if (!((String)info.get("placement")).isEmpty() && !((String)info.get("placement")).equals("put_here")) {
            params = new PlaytimeParams.Builder().setPlacement((String)info.get("placement")).build();
            options.setParams(params);

        }

        if (Playtime.isInitialized()) {
            openCatalog();
        } else {
            initPlaytime();
        }

    }

    public final void initPlaytime() {
        // Both listener callbacks go back to this activity: success reopens the catalog, while an
        // error dismisses the dialog, shows the exception message and finishes.
        Playtime.init(this, (String)info.get("sdk_hash"), options, new PlaytimeInitialisationListener() {

            @Override
            public void onInitialisationFinished() {
                openCatalog();
            }

            @Override
            public void onInitialisationError(final Exception exception) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(privonor.this, "InitialisationError: " + exception.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }

        });
    }

    public final void openCatalog() {
        try {
            // When the SDK reports it is not initialised, initialisation is run again and
            // openCatalog is re-entered from onInitialisationFinished rather than continuing here.
            Playtime.sendUserEvent(this, 14, null, params);
        } catch (PlaytimeNotInitializedException playtimeNotInitializedException) {
            initPlaytime();
            return;
        }

        try {
            // Not being initialised leads to initPlaytime, as above; any other PlaytimeException
            // from building the intent ends the activity with a toast.
            startActivity(Playtime.getCatalogIntent(this, params));
        } catch (PlaytimeNotInitializedException playtimeNotInitializedException) {
            initPlaytime();
            return;
        } catch (final PlaytimeException error) {
            Toast.makeText(this, "PlaytimeError: " + error.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The listener is set only after the catalog activity has been started, and it owns the
        // dialog from here: opening dismisses it, closing finishes this activity.
        Playtime.setCatalogListener(new PlaytimeCatalogListener() {
            @Override
            public void onCatalogOpened(String playtimeCampaignId) {
                progressDialog.dismiss();
            }

            @Override
            public void onCatalogClosed(String playtimeCampaignId) {
                finish();
            }
        });

    }

    @Override
    public final void onDestroy() {
        // Dismissing a dialog that is still showing before the activity goes away; the null check
        // covers the early finish in onCreate.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
