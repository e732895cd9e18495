/*
 * Shows the gift categories in a two-column grid, using the list cached under "gift_list" when
 * there is one. With no cache it shows the shared loading dialog and registers a RequestTask whose
 * ResponseCallback gets this fragment and code 4. ready is set true only after context and
 * activity are both found, and false in onDestroy.
 */
package app.offers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;

import app.bridge.MessagingHelper;
import app.ui.ResponseCallback;
import app.bridge.RequestTask;
import storage.LocalStore;

import java.util.ArrayList;

public class GiftsFragment extends Fragment {
    public ArrayList gifts;
    public boolean ready;
    public Context context;
    public FragmentActivity activity;
    public RecyclerView recyclerView;
    public Dialog dialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        View itemView = inflater.inflate(R.layout.frag_gifts, container, false);

        // Without a context or an activity, the bare layout is returned and ready stays false.
        if (context == null || activity == null) {
            return itemView;
        }

        this.ready = true;
        recyclerView = itemView.findViewById(R.id.frag_gifts_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // The spacing is 10dp converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(Misc.dpToPx(context, 10)));
        // A cached list is shown at once. Otherwise the shared loading dialog shows, a RequestTask
        // carrying a ResponseCallback with 4 is registered, and no adapter is set here.
        gifts = LocalStore.getList("gift_list");

        if (gifts == null) {
            // The check avoids showing the shared dialog again when another screen has already
            // opened it.
            if (!Home.loadingDialog.isShowing()) {
                Home.loadingDialog.show();
            }
            MessagingHelper.register(context, new RequestTask(
                    context, new ResponseCallback(
                    this,
                    4
            )));
        } else {
            recyclerView.setAdapter(new GiftsAdapter(this));
        }
        return itemView;
    }

    @Override
    public final void onDestroy() {
        this.ready = false;
        super.onDestroy();
    }
}
