/*
 * Collects a new account's details and submits them as one encoded POST. register() sends the
 * name, email and password fields with the client id as JSON. CryptoUtil encodes that JSON with
 * the string stored under AppInfo.strings[23], and the result is posted under the key "d".
 * RegisterCallback reads the response and LibraryRegistry kind 15 the errors, both sharing a
 * ResponseCallback of kind 3.
 */
package com.bralalin.vstar.account;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;

import java.util.HashMap;

import org.json.JSONObject;

import app.account.listeners.RegisterClickListener;
import app.bridge.AppInfo;
import app.bridge.CryptoUtil;
import app.bridge.MessagingHelper;
import app.bridge.RegisterCallback;
import app.ui.ResponseCallback;

import libraries.LibraryRegistry;

import app.bridge.GameResultHandler;

/** New account: name, email and a password typed twice. Ends with result 8 for Login. */
public class Register extends BaseActivity {

    public EditText nameInput, emailInput, passwordInput, confirmInput;
    /**
     * register() sends these strings, not the EditText contents, so they must be set before it is
     * called.
     */
    public String name, email, password;
    public Dialog progressDialog, dialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        applyContentPadding(findViewById(R.id.contentPadding));
        progressDialog = Misc.createLoadingDialog(this);
        nameInput = findViewById(R.id.register_name);
        emailInput = findViewById(R.id.register_email);
        passwordInput = findViewById(R.id.register_pass);
        confirmInput = findViewById(R.id.register_confirm);
        findViewById(R.id.register_btn).setOnClickListener(new RegisterClickListener(this, 0));
        findViewById(R.id.register_terms).setOnClickListener(new RegisterClickListener(this, 1));
        findViewById(R.id.register_close).setOnClickListener(new RegisterClickListener(this, 2));
    }

    /** Sends the checked form, sealed like the recovery request; RegisterCallback reads the answer. */
    public final void register() {
        progressDialog.show();
        ResponseCallback callback = new ResponseCallback(this, 3);
        String url = MessagingHelper.endpoint + AppInfo.strings[21];
        HashMap<String, String> form = new HashMap<>();
        form.put(AppInfo.strings[20], name);
        form.put(AppInfo.strings[33], email);
        form.put(AppInfo.strings[53], password);
        form.put(AppInfo.strings[8], AppInfo.getClientId(this));
        // This is null when the preference was never written; it goes to CryptoUtil unchanged.
        String pair = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(AppInfo.strings[23], null);
        HashMap<String, String> map = new HashMap<>();
        map.put("d", CryptoUtil.encodeBytes(pair, new JSONObject(form).toString(), false));
        // A JsonObjectRequest with a non-null body is sent as POST.
        JsonObjectRequest request = new JsonObjectRequest(url, new JSONObject(map),
                new RegisterCallback(this, callback), new LibraryRegistry(callback, 15));
        // The timeout is 20000 ms and the retry count is 0, so each register() call sends the form
        // once and a failure reaches LibraryRegistry after about 20 s at most.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GameResultHandler.getQueue(getApplicationContext()).add(request);
    }

    /** Retry after a connection error (CallbackDispatcher 14): the form is sent again. */
    public final void complete() {
        // This shows the spinner again and resends the same stored name, email and password.
        register();
    }
}
