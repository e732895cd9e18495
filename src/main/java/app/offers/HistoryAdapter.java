package app.offers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.R;

import com.squareup.picasso.Picasso;

public final class HistoryAdapter extends RecyclerView.Adapter {
    public final int completedIcon, pendingIcon, rejectedIcon;
    public final LayoutInflater inflater;

    public final HistoryFragment owner;

    public HistoryAdapter(HistoryFragment owner) {
        this.owner = owner;
        pendingIcon = R.drawable.icon_pending;
        completedIcon = R.drawable.icon_completed;
        rejectedIcon = R.drawable.icon_rejected;
        inflater = LayoutInflater.from(this.owner.context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final View layout = inflater.inflate(R.layout.frag_hist_item, parent, false);
        return new HistoryViewHolder(this, layout);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
        // getItemCount() counts every key, so data must hold exactly the keys "0" to size-1, each a row
        // string split on ";@".
        final String dataStr = (String) owner.data.get(String.valueOf(position));
        String[] elements = dataStr.split(";@");
        // 0=name, 1=status, 2=reason, 3=img

        Picasso.get().load(elements.length > 3 ? elements[3] : null)
                .into(holder.imageView);

        // The amount is the text after "[" in the name, with "]" removed. "Gift [5 USD]" shows "5
        // USD". A name without "[" clears amtText.
        if (elements[0].split("\\[").length > 1) {
            /* show the amount */
            holder.amtText.setText(elements[0].split("\\[")[1].replace("]", ""));
        } else {
            holder.amtText.setText("");
        }

        // Any status other than "0", "1" or "2" clears the icon.
        switch (elements[1]) {
            case "0":
                holder.statusIcon.setImageResource(pendingIcon);
                break;
            case "1":
                holder.statusIcon.setImageResource(completedIcon);
                break;
            case "2":
                holder.statusIcon.setImageResource(rejectedIcon);
                break;
            default:
                holder.statusIcon.setImageDrawable(null);
                break;
        }
    }

    @Override
    public final int getItemCount() {
        return owner.data.size();
    }
}
