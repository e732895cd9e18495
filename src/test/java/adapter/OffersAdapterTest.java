package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.R;
import com.bralalin.vstar.offers.APIOffers;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** APIOffers' list: the rows ResponseCallback kind 6 hands over, as GameDataLoader builds them. */
@RunWith(RobolectricTestRunner.class)
public class OffersAdapterTest {

    @Test
    public void rowShowsTheOfferAndOpensItsUrl() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        APIOffers activity = Robolectric.buildActivity(APIOffers.class).get();
        HashMap<String, String> offer = new HashMap<>();
        offer.put("title", "Play a game");
        offer.put("desc", "Reach level 5");
        offer.put("amount", "120");
        offer.put("url", "https://example.test/click?u=1");
        ArrayList<HashMap<String, String>> offers = new ArrayList<>();
        offers.add(offer);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new OffersAdapter(activity, offers));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(0);
        assertEquals("Play a game", ((TextView) row.findViewById(R.id.offers_api_item_title)).getText().toString());
        assertEquals("120", ((TextView) row.findViewById(R.id.offers_api_item_amount)).getText().toString());
        row.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.test/click?u=1", open.getDataString());
    }
}
