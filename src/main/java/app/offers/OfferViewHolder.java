/*
 * Holds one grid cell and opens the matching offer screen when it is tapped. onClick takes the
 * offer map at the holder's current adapter position and branches on its "type", which
 * OffersFragment sets to "web", "api" or "sdk". Web offers open Surf in fullscreen, api offers
 * open APIOffers with the offer's id and title, and sdk offers open an activity class looked up by
 * name at run time.
 */
package app.offers;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Surf;
import com.bralalin.vstar.offers.APIOffers;

import java.util.Objects;

import java.util.HashMap;

public final class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /*---------------------------------------+
    |             Global Vars                |
    +---------------------------------------*/
    public final OfferAdapter adapter;
    public final ImageView imageView;

    public OfferViewHolder(OfferAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        imageView = view.findViewById(R.id.frag_main_item_imageView);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so a cell rebound to another offer opens that offer.
        HashMap<String, String> offer = (HashMap<String, String>) adapter.fragment.offers.get(getBindingAdapterPosition());
        // requireNonNull throws when an offer has no "type"; a type not listed here matches no
        // case and nothing happens.
        switch(Objects.requireNonNull(offer.get("type"))) {
            case "web": {
                String urlText = offer.get("url");
                if (urlText == null) {
                    break;
                }
                Intent intent = new Intent(adapter.fragment.context, Surf.class);
                intent.putExtra("fullscreen", true);
                // A url text such as "abc@@@xyz" gives url "abc" and cred "xyz"; "abc@@@" splits
                // into one part, since split drops trailing empty strings, and becomes "abc" once
                // the marker is removed.
                String[] urlParts = urlText.split("@@@");
                if (urlParts.length > 1) {
                    intent.putExtra("url", urlParts[0]);
                    intent.putExtra("cred", urlParts[1]);
                } else {
                    intent.putExtra("url", urlText.replace("@@@", ""));
                }
                adapter.fragment.context.startActivity(intent);
                break;
            }
            case "api": {
                Intent intent = new Intent(adapter.fragment.context, APIOffers.class);
                intent.putExtra("id", offer.get("id"));
                intent.putExtra("title", offer.get("title"));
                adapter.fragment.context.startActivity(intent);
                break;
            }
            case "sdk": {
                try {
                    // The class name is the package name plus ".sdkoffers." plus the offer's
                    // "name"; a missing class shows a toast instead of crashing, and the whole
                    // offer map is sent as the "info" extra.
                    Class<?> sdkClass = Class.forName(adapter.packageName + ".sdkoffers." + offer.get("name"));
                    adapter.fragment.startActivity(new Intent(adapter.fragment.context, sdkClass).putExtra("user", adapter.fragment.userId).putExtra("info", offer));
                } catch (ClassNotFoundException e) {
                    Toast.makeText(adapter.fragment.context, adapter.fragment.getString(R.string.class_not_found), Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
