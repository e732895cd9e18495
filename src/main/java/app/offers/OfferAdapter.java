/*
 * Feeds the fragment's offers list into the grid: each cell is a frag_main_item view whose image
 * Picasso loads from the offer's "image" entry. The adapter keeps no copy of the list and reads
 * fragment.offers on every count and bind, so that list has to be set before the adapter is
 * attached.
 */
package app.offers;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.R;

import java.util.HashMap;

import com.squareup.picasso.Picasso;

public final class OfferAdapter extends RecyclerView.Adapter {

    public final OffersFragment fragment;
    public final LayoutInflater inflater;
    /**
     * Read once here; OfferViewHolder prefixes it to ".sdkoffers." to find sdk offer activity
     * classes by name.
     */
    public final String packageName;

    public OfferAdapter(OffersFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.context);
        this.packageName = fragment.context.getPackageName();
    }

    @Override
    public int getItemCount() {
        return fragment.offers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfferViewHolder offerHolder = (OfferViewHolder) holder;
        // Offers are untyped maps; the "image" value is cast to a String and used as the URL to
        // load.
        Picasso.get().load((String) ((HashMap) fragment.offers.get(position)).get("image")).into(offerHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfferViewHolder(this, inflater.inflate(R.layout.frag_main_item, parent, false));
    }
}
