/*
 * Shows offers fetched from a remote endpoint as a vertical list, titled from the "title" extra or
 * the default offers string. It requires an "id" extra and finishes at once without one. Before
 * asking for offers, onCreate fills the static JsonPaths fields from SessionStore, AppInfo and the
 * default shared preferences, so whatever reads them while building or answering the request sees
 * this session's values. It then hands an OfferAdapterCallback either a failure, when there is no
 * auth token, or an OffersRequest queued on the GameResultHandler queue whose replies reach that
 * callback.
 */
package com.bralalin.vstar.offers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.BaseActivity;

import app.bridge.GameResultHandler;

import handlers.IndexedClickListener;

import libraries.LibraryRegistry;

import app.bridge.AppInfo;
import app.bridge.JsonPaths;
import app.bridge.MessagingHelper;
import app.bridge.OfferAdapterCallback;
import app.bridge.OffersRequest;
import app.bridge.SessionStore;
import app.bridge.OffersReplyListener;

import app.ui.ResponseCallback;

public class APIOffers extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_api);

        applyContentPadding(findViewById(R.id.contentPadding));

        final Bundle extra = getIntent().getExtras();
        String id = extra.getString("id");
        if (id == null) {
            finish();
            return;
        }

        TextView titleView = findViewById(R.id.offers_api_title);
        String title = extra.getString("title");
        if (title == null) {
            titleView.setText(getString(R.string.offers));
        } else {
            titleView.setText(title);
        }

        recyclerView = findViewById(R.id.offers_api_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        progressBar = findViewById(R.id.offers_api_progressBar);

        final ResponseCallback callback = new ResponseCallback(this, 6);
        int index = JsonPaths.index;

        // Load the stored request values before asking for offers
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // keys is indexed by position here and below, so the order of JsonPaths.keys must stay as
        // these reads expect.
        String[] keys = JsonPaths.keys;
        JsonPaths.mode = SessionStore.get(keys[2]);
        JsonPaths.token = AppInfo.getInfo(this);
        JsonPaths.region = SessionStore.get(keys[7]);
        JsonPaths.language = defaultSharedPreferences.getString(keys[1], "");
        String storedIndex = SessionStore.get(keys[3]);
        // A missing stored value parses as "0", giving 0; a stored string that is not an integer
        // makes parseInt throw NumberFormatException.
        JsonPaths.index = Integer.parseInt(storedIndex == null ? "0" : storedIndex);

        OfferAdapterCallback offerCallback = new OfferAdapterCallback(this, id, callback);
        String auth = AppInfo.getAuthToken(this);
        // Without an auth token no request is sent; the failure goes straight to the same callback
        // that would handle a reply, with code -1.
        if (auth == null) {
            offerCallback.onFailure(-1, keys[5]);
        } else {
            // The request URL is the shared MessagingHelper endpoint followed by keys[0]; the auth
            // token travels with the request.
            String path = MessagingHelper.endpoint + keys[0];
            OffersRequest request = new OffersRequest(path, new OffersReplyListener(offerCallback), new LibraryRegistry(offerCallback, 15), auth);
            // The queue is taken from the application context, not from this activity.
            GameResultHandler.getQueue(getApplicationContext()).add(request);
        }

        findViewById(R.id.offers_api_close).setOnClickListener(new IndexedClickListener(this, 12));

    }

}
