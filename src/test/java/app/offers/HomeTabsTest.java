/*
 * Drives the offers app's tab fragments and their adapters inside a bare FragmentActivity under
 * Robolectric, asserting on started intents, toasts, dialogs and the clipboard. Fragments that can
 * build their own view go through show(), which inflates them fully and reads what Home would have
 * left in LocalStore.cache under "gift_list". The others go through attach(), get their context
 * and fields set by hand, and have their adapter mounted by list() in place of the fragment's
 * view. host() runs before each test and clears the static cache, so data one test puts under
 * "gift_list" never reaches the next.
 */
package app.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Surf;
import com.bralalin.vstar.sdkoffers.fyber;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import actions.ExtraClickListener;
import handlers.IndexedClickListener;
import storage.LocalStore;
import android.preference.PreferenceManager;

/** Home's tabs in a plain FragmentActivity (Home itself stops at MessagingHelper's table), fed from the cache Home fills. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private FragmentActivity activity;

    /**
     * LocalStore.cache is static and outlives a single test, so it is cleared first.
     * PicassoProvider is registered so Picasso has a context when the adapters load their "image"
     * URLs.
     */
    @Before
    public void host() {
        LocalStore.clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * commitNow runs the add synchronously, and idling the main looper then lets posted work such
     * as the first RecyclerView layout finish, so callers can read child rows at once.
     */
    private <F extends Fragment> F show(F fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Attached but left without its view, whose onCreateView reaches a hidden table (AppInfo/CacheStore) or Home. */
    private <F extends Fragment> F attach(F fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null)
                .setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        return fragment;
    }

    /**
     * The adapter's rows only exist as children after a layout pass, which setContentView plus the
     * looper idle provide; getChildAt(i) then matches adapter position i for these short lists.
     */
    private RecyclerView list(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Reads the body of the most recent dialog through android.R.id.message, where an AlertDialog
     * puts its message; it fails with a NullPointerException if no dialog has been shown.
     */
    private String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the text of the first item of the primary clip; a test calling it before anything
     * was copied gets a NullPointerException.
     */
    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Builds one gift category in which each numbered key holds one redeem option as "@"-separated
     * fields. The tests expect the second field as the shown quantity ("Quantity: 3" for option 1)
     * and the third inside the dialog subtitle ("(10 USD)" for option 0). They also expect option
     * 1's last field, 500, to exceed a balance of 100. "type" selects how the redeem input is
     * checked: "2" wants an email, "3" a number.
     */
    private static HashMap<String, String> category() {
        HashMap<String, String> category = new HashMap<>();
        category.put("image", "file:///none.png");
        category.put("name", "Gift card");
        category.put("desc", "<b>Card</b>");
        category.put("type", "2");
        category.put("0", "7,@5,@10 USD,@50");
        category.put("1", "8,@3,@20 USD,@500");
        return category;
    }

    @Test
    public void offerTilesOpenAWebOfferAndAnSdkScreen() {
        // attach keeps onCreateView from running, so the fields it would set are filled in here
        // and the adapter is mounted directly.
        OffersFragment fragment = attach(new OffersFragment());
        fragment.context = activity;
        fragment.userId = "u1";
        HashMap<String, String> web = new HashMap<>();
        web.put("type", "web");
        // The web offer's link carries a second value after "@@@"; the click splits it into the
        // "url" extra and the "cred" extra.
        web.put("url", "https://example.test/page@@@alt");
        HashMap<String, String> sdk = new HashMap<>();
        sdk.put("type", "sdk");
        sdk.put("name", "fyber");
        fragment.offers = new ArrayList<>(java.util.Arrays.asList(web, sdk));
        RecyclerView grid = list(new OfferAdapter(fragment));

        grid.getChildAt(0).performClick();
        Intent surf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Surf.class.getName(), surf.getComponent().getClassName());
        assertEquals("https://example.test/page", surf.getStringExtra("url"));
        assertEquals("alt", surf.getStringExtra("cred"));

        // An "sdk" tile starts the screen class named by its "name", passing the fragment's userId
        // and the whole offer map as "info".
        grid.getChildAt(1).performClick();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(fyber.class.getName(), screen.getComponent().getClassName());
        assertEquals("u1", screen.getStringExtra("user"));
        assertEquals(sdk, screen.getSerializableExtra("info"));
    }

    @Test
    public void giftsListTheCachedCategories() {
        // The last map in "gift_list" is the history slot (see the history tests), so three
        // entries give two listed categories.
        ArrayList<HashMap<String, String>> gifts = new ArrayList<>();
        gifts.add(category());
        gifts.add(category());
        gifts.add(new HashMap<>());
        LocalStore.cache.put("gift_list", gifts);
        assertEquals(2, show(new GiftsFragment()).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void redeemChecksTheBalanceAndTheEntry() {
        // Home.pendingCount is the static balance the adapter compares option costs against.
        // Option 1 costs 500 against 100 and is refused with a toast, while option 0 opens the
        // redeem dialog.
        Home.pendingCount = "100";
        RedeemFragment fragment = attach(new RedeemFragment());
        fragment.context = activity;
        fragment.category = category();
        RecyclerView list = list(new GiftsAdapter(fragment));
        assertEquals("Quantity: 3", ((TextView) list.getChildAt(1).findViewById(R.id.frag_gifts_item_qtyView)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.insufficient_balance), ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performClick();
        Dialog dialog = fragment.redeemDialog;
        assertTrue(dialog.isShowing());
        assertEquals("(10 USD)", fragment.subtitleText.getText().toString());
        View redeem = dialog.findViewById(R.id.dialog_redeem_btn);
        // Empty input gets fill_input before any format check; for type "2", "ann@" then fails the
        // email check.
        redeem.performClick();
        assertEquals(activity.getString(R.string.fill_input), message());
        fragment.inputField.setText("ann@");
        redeem.performClick();
        assertEquals(activity.getString(R.string.invalid_email), message());

        // Changing the shared category map switches the dialog to the number check on the next
        // tap, and a decimal such as 12.5 is refused with invalid_number.
        fragment.category.put("type", "3");
        list.getChildAt(0).performClick();
        fragment.inputField.setText("12.5");
        redeem.performClick();
        assertEquals(activity.getString(R.string.invalid_number), message());
    }

    @Test
    public void historyShowsAmountsStatusAndTheReason() {
        HashMap<String, String> history = new HashMap<>();
        // Each history entry is ";@"-separated: a title with the amount in brackets, a status
        // code, a reason and an image URL. The row shows the bracketed amount, status "2" shows
        // icon_rejected, and a tap shows the reason in a dialog.
        history.put("0", "Gift card [10 USD];@1;@;@file:///none.png");
        history.put("1", "Gift card [20 USD];@2;@Wrong address;@file:///none.png");
        ArrayList<HashMap<String, String>> gifts = new ArrayList<>();
        gifts.add(category());
        gifts.add(history);
        LocalStore.cache.put("gift_list", gifts);
        HistoryFragment fragment = show(new HistoryFragment());

        View row = fragment.recyclerView.getChildAt(1);
        assertEquals("20 USD", ((TextView) row.findViewById(R.id.frag_hist_item_amtView)).getText().toString());
        ImageView status = row.findViewById(R.id.frag_hist_item_statusView);
        assertEquals(R.drawable.icon_rejected, shadowOf(status.getDrawable()).getCreatedFromResId());
        row.performClick();
        assertEquals("Wrong address", message());
    }

    @Test
    public void historyRowsWithoutReasonOrImageBindAndTapQuietly() {
        HashMap<String, String> history = new HashMap<>();
        // With an empty reason and image, the row still binds and a tap opens no dialog. The null
        // latest-dialog check works because Robolectric resets ShadowDialog between tests.
        history.put("0", "Gift card [10 USD];@1;@;@");
        ArrayList<HashMap<String, String>> gifts = new ArrayList<>();
        gifts.add(category());
        gifts.add(history);
        LocalStore.cache.put("gift_list", gifts);
        HistoryFragment fragment = show(new HistoryFragment());

        View row = fragment.recyclerView.getChildAt(0);
        assertEquals("10 USD", ((TextView) row.findViewById(R.id.frag_hist_item_amtView)).getText().toString());
        row.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void historyWithoutEntriesShowsTheEmptyView() {
        ArrayList<HashMap<String, String>> gifts = new ArrayList<>();
        // A gift list holding only an empty history map has no entries, so the fragment shows
        // emptyView and hides scrollView.
        gifts.add(new HashMap<>());
        LocalStore.cache.put("gift_list", gifts);
        HistoryFragment fragment = show(new HistoryFragment());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(View.GONE, fragment.scrollView.getVisibility());
    }

    @Test
    public void settingsCopyTheCodeAndCheckTheNewPassword() {
        ProfileFragment fragment = attach(new ProfileFragment());
        fragment.context = activity;
        fragment.refCodeView = new TextView(activity);
        fragment.refCodeView.setText("u1");
        // The listener is invoked directly with a null View, so the index 2 branch must not read
        // its argument; it copies refCodeView's text.
        new SettingsClickListener(fragment, 2).onClick(null);
        assertEquals("u1", clip());

        new SettingsClickListener(fragment, 0).onClick(null);
        View update = fragment.changePassDialog.findViewById(R.id.dialog_change_pass_update);
        // The test brackets the accepted password length: empty asks for a password, 7 characters
        // is too short and 21 too long. A refused entry leaves the dialog open.
        update.performClick();
        assertEquals(activity.getString(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
        fragment.currentPassEdit.setText("1234567");
        update.performClick();
        assertEquals(activity.getString(R.string.pass_min), ShadowToast.getTextOfLatestToast());
        fragment.currentPassEdit.setText("123456789012345678901");
        update.performClick();
        assertEquals(activity.getString(R.string.pass_max), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.changePassDialog.isShowing());
    }

    @Test
    public void avatarReminderOpensThePhotoPickerOnce() {
        // Home.prefs is a static that the reminder writes to, so it is pointed at this test's
        // default preferences before the click.
        Home.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ProfileFragment fragment = attach(new ProfileFragment());
        fragment.context = activity;
        fragment.activity = activity;
        new SettingsClickListener(fragment, 3).onClick(null);
        // Tapping the reminder dialog's dialog_quit_no button records "avatar" as true and still
        // opens the system photo picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quit_no).performClick();
        assertTrue(Home.prefs.getBoolean("avatar", false));
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void inviteCopiesAndSharesTheLink() {
        InviteFragment fragment = attach(new InviteFragment());
        fragment.context = activity;
        fragment.refUrlView = new TextView(activity);
        fragment.refUrlView.setText("https://localhost/j/u1");
        // Index 6 of IndexedClickListener copies refUrlView's text and confirms with the
        // ref_code_copied toast.
        new IndexedClickListener(fragment, 6).onClick(null);
        assertEquals("https://localhost/j/u1", clip());
        assertEquals(activity.getString(R.string.ref_code_copied), ShadowToast.getTextOfLatestToast());

        // Share action 1 starts a chooser; the SEND intent with the link as EXTRA_TEXT sits inside
        // it as EXTRA_INTENT.
        new ExtraClickListener(1, fragment, "https://localhost/j/u1").onClick(null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://localhost/j/u1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
