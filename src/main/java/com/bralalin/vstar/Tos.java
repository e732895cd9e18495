/*
 * Terms screen that shows a loading dialog at once and registers a listener with MessagingHelper
 * to receive the terms content. The result passes through VstarResultHandler to
 * ResponseCallback(this, 1). The reject and accept buttons use TosClickListener indexes 0 and 1.
 */
package com.bralalin.vstar;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import app.bridge.MessagingHelper;
import app.bridge.VstarResultHandler;
import app.ui.ResponseCallback;
import app.ui.TosClickListener;

import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;

import android.preference.PreferenceManager;

public class Tos extends BaseActivity {

    public Dialog loadingDialog;
    public SharedPreferences prefs;
    public TextView tosTextView;

    public final static int DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tos);

        applyContentPadding(findViewById(R.id.contentPadding));

        // Shown before the request is registered, so the screen stays covered until the response
        // handling dismisses it.
        loadingDialog = Misc.createLoadingDialog(this);
        loadingDialog.show();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        tosTextView = findViewById(R.id.tos_textView);

        ResponseCallback responseCallback = new ResponseCallback(this, 1);
        int x = MessagingHelper.counter;
        VstarResultHandler listener = new VstarResultHandler(this, responseCallback);
        // The response is delivered through VstarResultHandler to ResponseCallback with index 1.
        MessagingHelper.register(this, listener);

        findViewById(R.id.tos_reject).setOnClickListener(new TosClickListener(this, DEFAULT));
        findViewById(R.id.tos_accept).setOnClickListener(new TosClickListener(this, 1));
    }

    /**
     * Left empty so the back button does nothing and the user must use accept or reject to leave.
     */
    @Override
    public final void onBackPressed() {
    }
}
