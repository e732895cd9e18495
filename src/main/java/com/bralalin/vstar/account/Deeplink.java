/*
 * Resolves an incoming app link by fetching the link with a Volley request and routing the answer
 * by its path. onCreate shows a blocking spinner and builds a DeeplinkCallback in mode 0 or 1. It
 * pairs that callback with the response handler for the mode, and LibraryRegistry kind 15 takes
 * request errors in both cases. The request joins the queue from GameResultHandler, so the result
 * arrives later on the callback rather than in this method.
 */
package com.bralalin.vstar.account;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;

import app.account.listeners.DeeplinkCallback;
import app.bridge.JsonResponseParser;
import app.bridge.LoginResponseHandler;

import libraries.LibraryRegistry;

import app.bridge.GameResultHandler;

/**
 * Opens the app's own links: https://domain/l/... signs in (mode 0), https://domain/v/... shows
 * the server's message (mode 1). The link itself is asked for its answer.
 */
public class Deeplink extends BaseActivity {

    public TextView messageView, actionButton;
    public View actionLayout;
    public Dialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deeplink);
        applyContentPadding(findViewById(R.id.contentPadding));
        messageView = findViewById(R.id.deeplink_message);
        actionButton = findViewById(R.id.deeplink_action);
        actionLayout = findViewById(R.id.deeplink_actionLayout);
        progressDialog = Misc.createLoadingDialog(this);
        progressDialog.show();
        Uri link = getIntent().getData();
        DeeplinkCallback callback;
        Request request;
        if (link.getPath().startsWith("/l/")) {
            callback = new DeeplinkCallback(this, 0);
            // StringRequest without a method argument uses GET, so the link's raw text body goes
            // to LoginResponseHandler.
            request = new StringRequest(link.toString(), new LoginResponseHandler(callback, this), new LibraryRegistry(callback, 15));
        } else {
            callback = new DeeplinkCallback(this, 1);
            request = new StringRequest(link.toString(), new JsonResponseParser(callback), new LibraryRegistry(callback, 15));
        }
        GameResultHandler.getQueue(getApplicationContext()).add(request);
    }
}
