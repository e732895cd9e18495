/*
 * Builds a list of stored push messages on screen. Each JSON entry from "push_msg" becomes a
 * TextView showing a bold title above the body. Entries with a url open PushSurf with it, and the
 * close button deletes the whole set before finishing.
 */
package com.bralalin.vstar.helper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalin.vstar.R;

import java.util.HashSet;

import org.json.JSONObject;

import android.preference.PreferenceManager;

/**
 * Lists the push messages NService stored in "push_msg"; a message with a link opens it in
 * PushSurf. Closing the list clears them.
 */
public class PushMsg extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_msg);
        applyContentPadding(findViewById(R.id.contentPadding));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout list = findViewById(R.id.push_msg_list);
        for (String stored : prefs.getStringSet("push_msg", new HashSet<>())) {
            JSONObject message = new JSONObject();
            try {
                // A string that fails to parse leaves the empty object, so it still shows as a
                // blank item.
                message = new JSONObject(stored);
            } catch (Exception e) {
            }
            TextView item = new TextView(this);
            item.setPadding(0, 0, 0, Misc.dpToPx(this, 16));
            // optString yields "" for a missing key, so a message without a title shows an empty
            // bold line.
            item.setText(Misc.fromHtml("<b>" + message.optString("title") + "</b><br>" + message.optString("body")));
            String url = message.optString("url");
            // Only a non-empty url makes the item clickable.
            if (!url.isEmpty()) {
                item.setOnClickListener(v -> startActivity(new Intent(this, PushSurf.class).putExtra("url", url)));
            }
            list.addView(item);
        }
        findViewById(R.id.push_msg_close).setOnClickListener(v -> {
            // The set is cleared only through this button; leaving with back keeps the messages
            // stored.
            prefs.edit().remove("push_msg").apply();
            finish();
        });
    }
}
