/*
 * Shows the amount options of the one category passed in the "data" argument, in a two-column
 * grid, and sends redeem requests for them. While it is shown it swaps the activity's go-ref
 * button to a back icon and sets Home.tabCount to 1; onStop restores the button and sets the count
 * to 4. Its fields hold the category map, the redeem dialog and that dialog's views;
 * GiftViewHolder fills them, and RedeemDialogListener and configureInput read them. The dialog is
 * built on the first option tap and kept for this fragment's life.
 */
package app.offers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;

import app.bridge.RedeemRequest;
import app.bridge.MessagingHelper;
import app.bridge.OfferAdapterCallback;

import java.util.HashMap;

public class RedeemFragment extends Fragment {
    public HashMap category;
    public Dialog redeemDialog, unusedDialog;
    public boolean ready;
    public String itemId, inputType;
    public Context context;
    public FragmentActivity activity;
    public EditText inputField;
    public TextView titleText, subtitleText, descText;
    public ShapeableImageView itemImage;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();

        // This reuses the gifts layout, which gets a different title and subtitle image further
        // down.
        View itemView = inflater.inflate(R.layout.frag_gifts, container, false);

        if (context == null || activity == null) {
            return itemView;
        }

        ready = true;
        Bundle bundle = getArguments();
        // With no data, the user is sent back to tab 1 of Home; ready has already been set true on
        // this path.
        if (bundle == null || !bundle.containsKey("data")) {
            Toast.makeText(context, "Invalid category selected!", Toast.LENGTH_LONG).show();
            ((Home) activity).currentTab = -1;
            ((Home) activity).selectTab(1);
            return itemView; // Exit if there is no data
        }

        ((Home) activity).goRefButton.setImageResource(R.drawable.icon_back);
        ((Home) activity).currentTab = -1;
        Home.tabCount = 1;

        // A value that is not a HashMap returns the bare layout with category still null, after
        // the button and tab count have already been changed.
        Object data = bundle.getSerializable("data");
        if (data instanceof HashMap) {
            category = (HashMap) data;
        } else {
            return itemView;
        }

        ((ImageView) itemView.findViewById(R.id.frag_gifts_subtitle)).setImageResource(R.drawable.text_choose_amt);
        ((TextView) itemView.findViewById(R.id.frag_gifts_titleView)).setText((CharSequence) category.get("name"));

        RecyclerView recyclerView = itemView.findViewById(R.id.frag_gifts_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(Misc.dpToPx(context, 10)));
        // Passing this fragment selects the adapter's amount-option mode.
        recyclerView.setAdapter(new GiftsAdapter(this));
        return itemView;
    }

    @Override
    public final void onDestroy() {
        ready = false;
        super.onDestroy();
    }

    /**
     * Undoes what onCreateView set for the go-ref button and Home.tabCount. The cast needs the
     * fragment to sit in a Home activity.
     */
    @Override
    public final void onStop() {
        ((Home) activity).goRefButton.setImageResource(R.drawable.btn_ref);
        Home.tabCount = 4;
        super.onStop();
    }

    /**
     * Closes the dialog and shows the shared loading dialog before registering the RedeemRequest,
     * whose OfferAdapterCallback gets the same id and input. redeemDialog must already exist, or this
     * throws.
     */
    public final void submitRequest(String id, String extra) {
        // The redeem dialog is closed first, so only the loading dialog is visible while the
        // request runs.
        if (redeemDialog.isShowing()) {
            redeemDialog.dismiss();
        }

        if (!Home.loadingDialog.isShowing()) {
            Home.loadingDialog.show();
        }

        MessagingHelper.register(context, new RedeemRequest(
                id,
                extra,
                context,
                new OfferAdapterCallback(this, id, extra)
        ));
    }

    /**
     * Sets up the input field for inputType: "1" gives a multi-line text box, "2" a single-line
     * email field, and "3" a single-line number field. Any other value leaves the field as it was,
     * including settings left by an earlier item's type. inputType must already be set, since the
     * switch throws on null.
     */
    public final void configureInput() {
        final int padding = Misc.dpToPx(context, 10);

        switch (inputType) {
            case "1": // text field
                inputField.setSingleLine(false);
                inputField.setPadding(padding, padding, padding, padding);
                inputField.setGravity(Gravity.TOP);
                inputField.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                inputField.setInputType(131073);
                // The box starts at 4 lines, grows to at most 7 and then scrolls inside the field.
                inputField.setLines(4);
                inputField.setMaxLines(7);
                inputField.setVerticalScrollBarEnabled(true);
                inputField.setMovementMethod(ScrollingMovementMethod.getInstance());
                inputField.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                break;

            case "2": // email
                // Single-line types pad only the sides and centre the text vertically.
                inputField.setPadding(padding, 0, padding, 0);
                inputField.setGravity(Gravity.CENTER_VERTICAL);
                inputField.setSingleLine(true);
                inputField.setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT);
                inputField.setInputType(33);
                inputField.setLines(1);
                break;

            case "3": // number
                inputField.setPadding(padding, 0, padding, 0);
                inputField.setGravity(Gravity.CENTER_VERTICAL);
                inputField.setSingleLine(true);
                inputField.setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT);
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputField.setLines(1);
                break;
        }
    }
}
