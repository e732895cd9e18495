/*
 * Handles the two redeem dialog buttons, chosen by action: 0 closes the dialog, and any other
 * value checks the input and submits it. The check follows the fragment's inputType, which
 * GiftViewHolder sets on each tap: "2" needs an email address, "3" needs digits only, and any
 * other type accepts any non-empty text. Valid input goes to submitRequest with the fragment's
 * itemId.
 */
package app.offers;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;

public final class RedeemDialogListener implements View.OnClickListener {
    public final int action;
    public final RedeemFragment fragment;

    public RedeemDialogListener(RedeemFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                fragment.redeemDialog.dismiss();
                break;
            default:
                String inputValue = fragment.inputField.getText().toString();
                // Empty text is rejected for every input type before the type is checked.
                if (TextUtils.isEmpty(inputValue)) {
                    // empty
                    Misc.showMessage(fragment.context, fragment.getString(R.string.fill_input), false);
                } else {
                    // inputType is assigned before the dialog ever opens, which this switch needs,
                    // since a switch on a null string throws.
                    switch (fragment.inputType) {
                        case "2":
                            if (Patterns.EMAIL_ADDRESS.matcher(inputValue).matches()) {
                                // valid
                                fragment.submitRequest(fragment.itemId, inputValue);
                            } else {
                                // invalid
                                Misc.showMessage(fragment.context, fragment.getString(R.string.invalid_email), false);
                            }
                            break;

                        case "3":
                            // isDigitsOnly rejects signs and decimal points, so "-5" and "1.5"
                            // fail while "0042" passes.
                            if (TextUtils.isDigitsOnly(inputValue))  {
                                // valid
                                fragment.submitRequest(fragment.itemId, inputValue);
                            } else {
                                // invalid
                                Misc.showMessage(fragment.context, fragment.getString(R.string.invalid_number), false);
                            }
                            break;

                        default:
                            fragment.submitRequest(fragment.itemId, inputValue);
                    }
                }
                break;
        }
    }
}
