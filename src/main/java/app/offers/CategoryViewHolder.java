/*
 * Binds one category tile in the gifts grid and, on tap, opens a RedeemFragment for that category.
 * The tapped position indexes GiftsFragment.gifts directly, and that entry is passed as the
 * serializable "data" argument that RedeemFragment reads back. The new fragment replaces the home
 * frame layout and goes on the back stack, so back returns to the grid.
 */
package app.offers;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.bralalin.vstar.R;

import java.io.Serializable;

public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final GiftsAdapter adapter;
    public final ShapeableImageView imageView;

    public CategoryViewHolder(GiftsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        imageView = itemView.findViewById(R.id.frag_gifts_cat_imageView);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        RedeemFragment fragment = new RedeemFragment();
        Bundle bundle = new Bundle();
        // The adapter must be the category-mode one built from a GiftsFragment, or this cast
        // fails.
        GiftsFragment parent = (GiftsFragment) adapter.fragment;
        bundle.putSerializable("data", (Serializable) parent.gifts.get(getBindingAdapterPosition()));
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = parent.getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.home_frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
