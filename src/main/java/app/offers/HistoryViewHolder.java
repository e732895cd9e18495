/*
 * Holds the views of one history row and, on tap, shows that row's reason text as a message. The
 * row string is read from the owner fragment's data under the position key and split on ";@", the
 * same way HistoryAdapter reads it.
 */
package app.offers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;

/**
 * Holds views for history fragment.
 */
public final class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final TextView amtText;
    public final ShapeableImageView imageView;
    public final ImageView statusIcon;

    public HistoryViewHolder(HistoryAdapter adapter, View layout) {
        super(layout);
        this.adapter = adapter;
        amtText = layout.findViewById(R.id.frag_hist_item_amtView);
        imageView = layout.findViewById(R.id.frag_hist_item_imageView);
        statusIcon = layout.findViewById(R.id.frag_hist_item_statusView);
        layout.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        final String dataStr = (String) adapter.owner.data.get(String.valueOf(getBindingAdapterPosition()));
        String[] elements = dataStr.split(";@");
        // 0=name, 1=status, 2=reason, 3=img

        if (elements.length > 2 && !elements[2].isEmpty()) {
            Misc.showMessage(adapter.owner.context, elements[2], false);
        }
    }
}
