/*
 * Builds the offer grid and the two separate SDK buttons on the offers screen. On first creation
 * it parses three JSON arrays from SessionStore into HashMaps, using keys taken by index from
 * SessionStore.strings, and tags each map with a "type". It moves privonor and fyber entries into
 * their own maps. Later creations reuse the cached list and reload only those two maps.
 * OfferAdapter, OfferViewHolder and SdkLaunchClickListener all read these fields, so onCreateView
 * fills them before it attaches the adapter and button listeners at the end.
 */
package app.offers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridge.AppInfo;
import app.bridge.SessionStore;

import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;

import storage.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the offer grid from web, sdk and api entries, in that order. The list is cached under
 * "olist", and the privonor and fyber entries under "ajdata" and "fydata".
 */
public class OffersFragment extends Fragment {

    /*---------------------------------------+
    |             Global Vars                |
    +---------------------------------------*/
    public Context context;
    /**
     * Each entry maps string keys to string values and carries a "type" entry that OfferViewHolder
     * switches on.
     */
    public ArrayList offers;
    /**
     * Null hides the privonor button, as does a map without a non-empty "sdk_hash".
     */
    public HashMap privonorData;
    public HashMap fyberData;
    /**
     * Sent as the "user" extra to the SDK activities started from this screen, by both
     * OfferViewHolder and SdkLaunchClickListener.
     */
    public String userId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      /*---------------------------------------+
     |          Initialize Global Vars        |
     +---------------------------------------*/
        this.context = getContext();
        View view = inflater.inflate(R.layout.frag_main, container, false);

        // Without a context or activity, the layout is returned with no adapter and no button
        // setup.
        if (context == null || getActivity() == null) {
            return view;
        }
        this.userId = AppInfo.getUserId(context);
        RecyclerView listView = view.findViewById(R.id.frag_main_recyclerView);
        listView.setLayoutManager(new GridLayoutManager(context, 2));
        // 10 dp is converted to pixels for the current screen density before it becomes the grid
        // spacing.
        listView.addItemDecoration(new SpacingItemDecoration(Misc.dpToPx(context, 10)));
        // A cached list skips the rebuild; only the privonor and fyber maps are reloaded from their
        // own cache entries.
        this.offers = LocalStore.getList("olist");
        if (offers == null) {
            // Web offers: the stored url gets its placeholders replaced
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Field names and placeholder markers are read from SessionStore.strings by index, and
            // the same index names the same field in every list, such as keys[28] and keys[18],
            // which are copied under their own names in all three.
            String[] keys = SessionStore.strings;
            String primaryValue = SessionStore.get(keys[42]);
            String uid = AppInfo.getUserId(context);
            String extraValue = SessionStore.get(keys[8]);
            // An unset preference falls back to an empty string, so its placeholder is removed
            // from the url rather than filled.
            String storedValue = preferences.getString(keys[7], "");
            ArrayList webOffers = new ArrayList<>();
            try {
                String json = SessionStore.get(keys[12]);
                if (json != null) {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        HashMap map = new HashMap<>();
                        JSONObject item = array.getJSONObject(i);
                        String firstKey = keys[28];
                        // getString throws when a field is missing, and the catch outside the loop
                        // then ends parsing, keeping only the items already added.
                        map.put(firstKey, item.getString(firstKey));
                        String secondKey = keys[18];
                        map.put(secondKey, item.getString(secondKey));
                        map.put(keys[34], item.getString(keys[40]));
                        map.put(keys[13], item.getString(keys[6]));
                        // Each replace swaps every occurrence of one marker; the upper-case form
                        // uses Locale.ROOT so the url does not depend on the device language.
                        String url = item.getString(keys[11]).replace(keys[10], primaryValue)
                                .replace(keys[1], primaryValue.toUpperCase(Locale.ROOT)).replace(keys[0], storedValue).replace(keys[41], extraValue)
                                .replace(keys[3], uid);
                        map.put(keys[31], url);
                        webOffers.add(map);
                    }
                }
            } catch (Exception e) {}
            // The empty catch covers both malformed JSON and missing fields; the web list keeps
            // whatever was parsed before the failure.
            this.offers = webOffers;
            // previousSize counts entries already tagged, so the next tagging loop starts at the
            // first entry of the next group; with 3 web offers the sdk loop starts at index 3.
            int previousSize = 0;
            for (int i = 0, e = offers.size(); i < e; ++i) {
                ((HashMap) offers.get(i)).put("type", "web");
                ++previousSize;
            }

            // SDK offers: each one carries its own list of name/value pairs
            ArrayList sdkOffers = new ArrayList<>();
            try {
                String json = SessionStore.get(keys[5]);
                if (json != null) {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        HashMap map = new HashMap<>();
                        JSONObject item = array.getJSONObject(i);
                        // This field holds a JSON array stored as a string, so it is parsed
                        // separately; its pairs are flattened into the same map below, and a pair
                        // named like a fixed field overwrites that field.
                        JSONArray params = new JSONArray(item.getString(keys[11]));
                        String firstKey = keys[28];
                        map.put(firstKey, item.getString(firstKey));
                        String secondKey = keys[18];
                        map.put(secondKey, item.getString(secondKey));
                        map.put(keys[13], item.getString(keys[6]));
                        map.put(keys[34], item.getString(keys[40]));
                        for (int j = 0; j < params.length(); j++) {
                            JSONObject param = params.getJSONObject(j);
                            // Each pair's keys[19] value becomes a map key and its keys[24] value
                            // the map value.
                            map.put(param.getString(keys[19]), param.getString(keys[24]));
                        }
                        sdkOffers.add(map);
                    }
                }
            } catch (Exception e) {}
            offers.addAll(sdkOffers);
            // privonor and fyber entries are taken out of the grid and kept for their own buttons.
            // After a removal i is decremented, so the entry shifted into slot i is not skipped. A
            // later entry with the same prefix replaces the stored one.
            for (int i = previousSize; i < offers.size(); ++i) {
                String value = (String) ((HashMap) offers.get(i)).get("name");
                if (value != null) {
                    if (value.startsWith("privonor")) {
                        // A shallow copy is kept and cached, and the original entry is then
                        // removed from the grid.
                        privonorData = new HashMap((Map) offers.get(i));
                        LocalStore.cache.put("ajdata", privonorData);
                        offers.remove(i);
                        --i;
                        continue;
                    } else if (value.startsWith("fyber")) {
                        fyberData = new HashMap((Map) offers.get(i));
                        LocalStore.cache.put("fydata", fyberData);
                        offers.remove(i);
                        --i;
                        continue;
                    }
                }
                ((HashMap) offers.get(i)).put("type", "sdk");
                // previousSize grows only for entries that stay, so with 3 web and 4 sdk entries
                // of which one is fyber, the api loop starts at index 6.
                ++previousSize;
            }

            // API offers
            ArrayList apiOffers = new ArrayList<>();
            try {
                String json = SessionStore.get(keys[14]);
                if (json != null) {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        HashMap map = new HashMap<>();
                        JSONObject item = array.getJSONObject(i);
                        String firstKey = keys[39];
                        map.put(firstKey, item.getString(firstKey));
                        String secondKey = keys[28];
                        map.put(secondKey, item.getString(secondKey));
                        String thirdKey = keys[18];
                        map.put(thirdKey, item.getString(thirdKey));
                        // Api entries copy two fields under different keys and get no placeholder
                        // substitution.
                        map.put(keys[9], item.getString(keys[23]));
                        map.put(keys[4], item.getString(keys[30]));
                        apiOffers.add(map);
                    }
                }
            } catch (Exception e) {}
            offers.addAll(apiOffers);
            // Everything from previousSize onward is api, because the privonor and fyber entries
            // are already gone.
            for (int i = previousSize; i < offers.size(); ++i) {
                ((HashMap) offers.get(i)).put("type", "api");
            }
            // The list is cached only after all tags are set, so a cached list needs no tagging
            // when it is reused.
            LocalStore.cache.put("olist", offers);
        } else {
            // On the cached path the two maps come only from their own cache entries and are not
            // looked for in the list.
            this.privonorData = LocalStore.getMap("ajdata");
            this.fyberData = LocalStore.getMap("fydata");
        }

        ImageView privonor = view.findViewById(R.id.frag_main_go_privonor);
        // The privonor button is shown only when its data has a non-empty "sdk_hash"; otherwise it is
        // hidden and gets no listener.
        if (privonorData != null) {
            String sdkHash = (String) privonorData.get("sdk_hash");
            if (sdkHash == null || sdkHash.isEmpty()) {
                privonor.setVisibility(View.GONE);
            } else {
                privonor.setOnClickListener(new SdkLaunchClickListener(this, 0));
            }
        } else {
            privonor.setVisibility(View.GONE);
        }

        // The fyber button follows the same rule, keyed on a non-empty "app_id".
        ImageView fyber = view.findViewById(R.id.frag_main_go_fyber);
        if (fyberData != null) {
            String appId = (String) fyberData.get("app_id");
            if (appId == null || appId.isEmpty()) {
                fyber.setVisibility(View.GONE);
            } else {
                fyber.setOnClickListener(new SdkLaunchClickListener(this, 1));
            }
        } else {
            fyber.setVisibility(View.GONE);
        }

        // The adapter is attached last, after offers and both maps have been set.
        listView.setAdapter(new OfferAdapter(this));
        return view;
    }

}
