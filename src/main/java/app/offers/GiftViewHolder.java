/*
 * Shows one amount option of a category and, on tap, checks the balance and opens the redeem
 * dialog. Each option is a string stored under its position key in RedeemFragment.category and
 * split on ",@" into id, quantity, amount and coins. The dialog is built once per fragment and
 * kept in its fields; later taps reuse it and only refresh the image, texts and input setup. The
 * chosen item id and input type are stored on the fragment before the dialog opens.
 */
package app.offers;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final GiftsAdapter adapter;
    public final TextView coinText;
    public final TextView qtyText;
    public final TextView amtText;
    public final ShapeableImageView imageView;

    public GiftViewHolder(GiftsAdapter adapter, View layout) {
        super(layout);
        this.adapter = adapter;
        coinText = layout.findViewById(R.id.frag_gifts_item_coinView);
        qtyText = layout.findViewById(R.id.frag_gifts_item_qtyView);
        amtText = layout.findViewById(R.id.frag_gifts_item_amtView);
        imageView = layout.findViewById(R.id.frag_gifts_item_imageView);
        layout.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        RedeemFragment parent = (RedeemFragment) adapter.fragment;
        // 0=id, 1=qty, 2=amt, 3=coins
        String[] dataStr = ((String) parent.category.get(String.valueOf(getBindingAdapterPosition()))).split(",@");

        // The coin cost must be nonzero and at most Home.pendingCount parsed as an int. With a
        // cost of 500, a count of "300" shows the toast and a count of "800" opens the dialog. A
        // non-numeric field throws NumberFormatException.
        int coin = Integer.parseInt(dataStr[3]);
        if (coin != 0 && coin <= Integer.parseInt(Home.pendingCount)) {
            final String image = (String) parent.category.get("image");
            final String name = (String) parent.category.get("name");
            // The amount is wrapped in parentheses for the subtitle, so "5 USD" shows as "(5
            // USD)".
            final String subTitle = "(" + dataStr[2] + ")";
            final String desc = (String) parent.category.get("desc");
            final String inputType = (String) parent.category.get("type");
            final String itemId = dataStr[0]; // 0=id, 1=qty, 2=amt, 3=coins

            // Kept on the fragment because RedeemDialogListener reads inputType and itemId when
            // the redeem button is tapped.
            parent.inputType = inputType;
            parent.itemId = itemId;

            // The first tap builds the dialog and makes it non-cancelable, so back or an outside
            // tap cannot close it; only its buttons can.
            if (parent.redeemDialog == null) {
                parent.redeemDialog = Misc.createDialog(parent.context, R.layout.dialog_gift, 0.8f);
                parent.redeemDialog.setCancelable(false);

                parent.itemImage = parent.redeemDialog.findViewById(R.id.dialog_redeem_imageView);
                RequestCreator request = Picasso.get().load(image);
                request.error(R.drawable.ic_warning);
                request.into(parent.itemImage);

                parent.titleText = parent.redeemDialog.findViewById(R.id.dialog_redeem_title);
                parent.titleText.setText(name);

                parent.subtitleText = parent.redeemDialog.findViewById(R.id.dialog_redeem_subTitle);
                parent.subtitleText.setText(subTitle);

                parent.descText = parent.redeemDialog.findViewById(R.id.dialog_redeem_desc);
                parent.descText.setText(Misc.fromHtml(desc));

                parent.inputField = parent.redeemDialog.findViewById(R.id.dialog_redeem_edittext);
                parent.inputField.setHint(parent.getString(R.string.write_here));
                // configureInput switches on parent.inputType, so it must run after inputType is
                // assigned above.
                parent.configureInput();

                TextView btnCancel = parent.redeemDialog.findViewById(R.id.dialog_redeem_close);
                btnCancel.setText(parent.getString(R.string.cancl));
                // Action 0 only dismisses the dialog; action 1 validates the input and submits it.
                btnCancel.setOnClickListener(new RedeemDialogListener(parent, 0));

                TextView btnRedeem = parent.redeemDialog.findViewById(R.id.dialog_redeem_btn);
                btnRedeem.setText(parent.getString(R.string.request_this_item));
                btnRedeem.setOnClickListener(new RedeemDialogListener(parent, 1));
            } else {
                // On the reuse path the views found on the first tap are updated in place. The
                // existing listeners read itemId and inputType from the fragment at click time, so
                // they act on the new item.
                RequestCreator request = Picasso.get().load(image);
                request.error(R.drawable.ic_warning);
                request.into(parent.itemImage);
                parent.titleText.setText(name);
                parent.subtitleText.setText(subTitle);
                parent.descText.setText(Misc.fromHtml(desc));
                parent.configureInput();
            }
            parent.redeemDialog.show();
        } else {
            // A zero-cost option also lands here, so it always shows the insufficient-balance
            // toast.
            Toast.makeText(parent.context, parent.getString(R.string.insufficient_balance), Toast.LENGTH_LONG).show();
        }
    }
}
