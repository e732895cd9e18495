/*
 * Shows a RecyclerView list of offers, each a HashMap of string values, by inflating
 * offers_api_item rows, filling the title, desc and amount texts and loading the image with
 * Picasso. A tap on a row opens that item's url with an ACTION_VIEW intent. The list is the
 * caller's own object, so changes to it must be followed by the adapter's notify calls, because
 * getItemCount reads its size directly.
 */
package adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.R;
import com.bralalin.vstar.offers.APIOffers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the API offers of one provider; each item map holds id, title, desc, amount, image and
 * url, and a tap opens its url.
 */
public final class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.Holder> {
    public final APIOffers activity;
    /**
     * Raw list whose every element must be a HashMap, or the casts in binding and click throw.
     */
    public final ArrayList list;

    public OffersAdapter(APIOffers activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.offers_api_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HashMap item = (HashMap) list.get(position);
        holder.titleView.setText((String) item.get("title"));
        holder.descView.setText((String) item.get("desc"));
        holder.amountView.setText((String) item.get("amount"));
        // A failed image load shows ic_warning in place of the picture.
        Picasso.get().load((String) item.get("image")).error(R.drawable.ic_warning).into(holder.imageView);
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView imageView;
        public final TextView titleView, descView, amountView;

        public Holder(View view) {
            super(view);
            imageView = view.findViewById(R.id.offers_api_item_imageView);
            titleView = view.findViewById(R.id.offers_api_item_title);
            descView = view.findViewById(R.id.offers_api_item_desc);
            amountView = view.findViewById(R.id.offers_api_item_amount);
            // The holder handles its own clicks, so the listener can look up its item by the
            // holder's current position.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The url is read from the list at click time, so a row opens the offer now at its
            // position, not the one it was first bound to.
            String url = (String) ((HashMap) list.get(getBindingAdapterPosition())).get("url");
            // ACTION_VIEW lets the system pick the app that handles the url.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
