package com.bralalin.vstar.helper;

import android.os.Bundle;
import android.widget.TextView;

import com.bralalin.vstar.R;

import android.preference.PreferenceManager;

/** The server's message to all users (extras id, title, info), shown once by Home. */
public class GlobalMsg extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_msg);
        applyContentPadding(findViewById(R.id.contentPadding));
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.global_msg_title)).setText(extras.getString("title"));
        ((TextView) findViewById(R.id.global_msg_info)).setText(Misc.fromHtml(extras.getString("info")));
        // Closing marks this message id as read, so Home does not open it again.
        findViewById(R.id.global_msg_close).setOnClickListener(v -> {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("g_msg", false).putString("gmid", extras.getString("id")).apply();
            finish();
        });
    }
}
