package app.offers;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.a_2;
import androidx.fragment.app.u0_2;
import androidx.recyclerview.widget.h1_2;

import com.google.android.material.imageview.ShapeableImageView;
import com.bralalin.vstar.R;

import java.io.Serializable;

public final class CategoryViewHolder extends h1_2 implements View.OnClickListener {
    public final GiftsAdapter adapter;
    public final ShapeableImageView imageView;

    public CategoryViewHolder(GiftsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        imageView = itemView.findViewById(R.id.frag_gifts_cat_imageView);
        itemView.setOnClickListener(this);
    }

    /**
     * Opens a RedeemFragment for the tapped category and passes the HashMap at this holder's
     * position under "data".
     */
    @Override
    public final void onClick(View view) {
        RedeemFragment fragment = new RedeemFragment();
        Bundle bundle = new Bundle();
        GiftsFragment parent = (GiftsFragment) adapter.fragment;
        // Category holders are only made for viewType 0, whose fragment is always a GiftsFragment,
        // so this cast holds.
        bundle.putSerializable("data", (Serializable) parent.gifts.get(b()));
        fragment.setArguments(bundle);

        u0_2 fragmentManager = parent.getParentFragmentManager();
        a_2 transaction = new a_2(fragmentManager);
        transaction.c(R.id.home_frameLayout, fragment, null, 2);
        // Throws instead of adding a transaction that disallows the back stack.
        if (!transaction.h) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.g = true;
        transaction.i = null;
        transaction.e(false);
    }
}
