package app.offers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bridge.AppInfo;

import actions.ExtraClickListener;
import handlers.IndexedClickListener;

import com.bralalin.vstar.R;

public class InviteFragment extends Fragment {
     /*---------------------------------------+
    |             Global Vars                |
    +---------------------------------------*/
    public Context context;
    /**
     * Set only once onCreateView gets past its context check; until then it is null.
     */
    public TextView refUrlView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      /*---------------------------------------+
     |          Initialize Global Vars        |
     +---------------------------------------*/
        this.context = getContext();
        View view = inflater.inflate(R.layout.frag_invite, container, false);
        // Returning the bare view here leaves refUrlView null and both buttons without listeners.
        if (context == null || getActivity() == null) {
            return view;
        }
     /*---------------------------------------+
    |                 Controls               |
    +---------------------------------------*/
        this.refUrlView = view.findViewById(R.id.frag_invite_refUrl_inputView);
        final String referralUrl = "https://" + getString(R.string.domain_name) + "/j/" + AppInfo.getUserId(context);
        refUrlView.setText(referralUrl);

        view.findViewById(R.id.frag_invite_copyLink_btn).setOnClickListener(new IndexedClickListener(InviteFragment.this, 6));

        // The share button's listener is given the finished referral URL as its extra argument,
        // while the copy button's listener gets only the fragment and index 6.
        view.findViewById(R.id.frag_invite_share).setOnClickListener(new ExtraClickListener(1, InviteFragment.this, referralUrl));
        return view;
    }

}
