/*
 * Click listener for the two SDK buttons on the offers screen: the mode fixed at construction
 * picks the activity, and each launch sends the fragment's user id as "user" and that SDK's data
 * map as "info". The map is read from the fragment at click time, so it reflects whatever the
 * fragment holds when the button is pressed.
 */
package app.offers;

import android.content.Intent;
import android.view.View;

import com.bralalin.vstar.sdkoffers.privonor;
import com.bralalin.vstar.sdkoffers.fyber;

public final class SdkLaunchClickListener implements View.OnClickListener {

    public final int mode;
    public final OffersFragment owner;

    public SdkLaunchClickListener(OffersFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 opens privonor; every other mode, including 1, opens fyber.
        switch(mode) {
            case 0: {
                owner.startActivity(new Intent(owner.context, privonor.class).putExtra("user", owner.userId).putExtra("info", owner.privonorData));
                break;
            }
            default: {
                owner.startActivity(new Intent(owner.context, fyber.class).putExtra("user", owner.userId).putExtra("info", owner.fyberData));
            }
        }
    }
}
