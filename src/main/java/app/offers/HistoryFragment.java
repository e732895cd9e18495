/*
 * Shows a list of entries with status icons, or an empty view when there are none. The rows come
 * from the last element of the list cached under "gift_list", a HashMap that HistoryAdapter and
 * HistoryViewHolder both read by position key. With no cache it shows the shared loading dialog
 * and registers a RequestTask with a ResponseCallback of code 5. It shares that cache with
 * GiftsFragment, which leaves this last element out of its grid.
 */
package app.offers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;

import app.bridge.MessagingHelper;
import app.ui.ResponseCallback;
import app.bridge.RequestTask;
import storage.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryFragment extends Fragment {
    public boolean ready;
    public Context context;
    public FragmentActivity activity;
    public HashMap data;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public Dialog connectionDialog;
    public RelativeLayout emptyView;

    /**
     * The list must be non-empty and its last element must be a HashMap, or this throws.
     */
    public final void showData(ArrayList arrayList) {
        this.data = (HashMap) arrayList.get(arrayList.size() - 1);

        // An empty map hides the scroll view and shows the empty view; otherwise it does the
        // opposite and sets a fresh adapter on each call.
        if (this.data.isEmpty()) {
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // Orientation 1 is vertical, and the list is not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
            recyclerView.setAdapter(new HistoryAdapter(this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        View itemView = inflater.inflate(R.layout.frag_hist, container, false);

        // Without a context or an activity, the bare layout is returned, ready stays false and no
        // views are looked up.
        if (context == null || getActivity() == null) {
            return itemView;
        }

        ready = true;
        emptyView = itemView.findViewById(R.id.frag_hist_emptyView);
        scrollView = itemView.findViewById(R.id.frag_hist_scrollView);
        recyclerView = itemView.findViewById(R.id.frag_hist_recyclerView);
        // Uses the same cache key as GiftsFragment. When nothing is cached, the shared loading
        // dialog shows and a RequestTask carrying a ResponseCallback with 5 is registered.
        ArrayList arrayList = LocalStore.getList("gift_list");

        // The dialog is shown only if it is not already showing, as in GiftsFragment.
        if (arrayList == null) {
            if (!Home.loadingDialog.isShowing()) {
                Home.loadingDialog.show();
            }
            MessagingHelper.register(context, new RequestTask(
                    context, new ResponseCallback(
                    this,
                    5
            )));
        } else {
            showData(arrayList);
        }
        return itemView;
    }

    @Override
    public final void onDestroy() {
        this.ready = false;
        super.onDestroy();
    }
}
