/*
 * Serves two grids from one adapter, with the mode fixed by the constructor that runs: 0 for a
 * GiftsFragment's category tiles, 1 for a RedeemFragment's amount options. The mode, not the view
 * type argument, picks the layout, the holder and the binding, so each instance shows only one
 * kind of row. The holders reach back through the fragment field to read the same data on tap.
 */
package app.offers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.R;

import java.util.HashMap;

import com.squareup.picasso.Picasso;

public final class GiftsAdapter extends RecyclerView.Adapter {
    public final Fragment fragment;
    public final LayoutInflater inflater;

    public final int viewType;

    public GiftsAdapter(GiftsFragment fragment) {
        viewType = 0;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.context);
    }

    public GiftsAdapter(RedeemFragment fragment) {
        viewType = 1;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.context);
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0:
                // The last entry of gifts is left out of the count, so 5 entries give 4 tiles, and
                // 1 entry or none gives 0.
                return ((GiftsFragment) fragment).gifts.size() > 1 ? ((GiftsFragment) fragment).gifts.size() - 1 : 0;
            default:
                // Four is subtracted for the non-option keys the holders read (image, name, desc,
                // type); with 7 entries, options "0" to "2" are shown.
                return ((RedeemFragment) fragment).category.size() > 4 ? ((RedeemFragment) fragment).category.size() - 4 : 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (viewType) {
            case 0:
                View categoryLayout = inflater.inflate(R.layout.frag_gifts_cat, parent, false);
                return new CategoryViewHolder(this, categoryLayout);
            default:
                View giftLayout = inflater.inflate(R.layout.frag_gifts_item, parent, false);
                return new GiftViewHolder(this, giftLayout);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0:
                CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                // The position indexes gifts directly, the same lookup CategoryViewHolder uses on
                // tap.
                HashMap map = (HashMap) ((GiftsFragment) fragment).gifts.get(position);

                Picasso.get().load((String) map.get("image"))
                        .into(categoryHolder.imageView);
                break;
            default:
                GiftViewHolder giftHolder = (GiftViewHolder) holder;
                RedeemFragment redeemFragment = (RedeemFragment) fragment;
                // Options are keyed by their position as a string, "0", "1" and so on.
                String[] dataStr = ((String) redeemFragment.category.get(String.valueOf(position))).split(",@");
                // 0=id, 1=qty, 2=amt, 3=coins
                giftHolder.coinText.setText(dataStr[3]);
                giftHolder.qtyText.setText("Quantity: " + dataStr[1]);
                giftHolder.amtText.setText(dataStr[2] + " ");
                // Every option row shows the same category-level image.
                Picasso.get().load((String) redeemFragment.category.get("image"))
                        .into(giftHolder.imageView);
                break;
        }
    }
}
