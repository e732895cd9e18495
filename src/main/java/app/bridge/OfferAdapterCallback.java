/*
 * Handles the outcome of two different server calls, chosen by mode: 0 for an offers adapter with
 * an offer id and a ResponseCallback, 1 for a redeem fragment with two strings. The fields
 * listener, offerId and target hold different types in each mode, so every cast in onFailure and
 * onResult must match the mode the constructor set. In mode 0 a result finds the offer's stored
 * event and sends a tracking request. In mode 1 it subtracts the redeemed amount from the shown
 * balance and resets the form.
 */
package app.bridge;

import android.content.Context;
import android.widget.Toast;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;
import com.bralalin.vstar.offers.APIOffers;

import org.json.JSONArray;
import org.json.JSONObject;

import app.offers.RedeemFragment;
import app.ui.ResponseCallback;
import storage.LocalStore;
import dispatch.ResponseHolder;

public final class OfferAdapterCallback extends GameResultHandler {
    public final int mode;
    public final Object listener;
    public final String offerId;
    public final Object target;

    public OfferAdapterCallback(APIOffers adapter, String itemId, ResponseCallback callback) {
        super();
        this.mode = 0;
        this.target = adapter;
        this.offerId = itemId;
        this.listener = callback;
    }

    /**
     * In this mode the fields change roles: offerId holds balanceResult and target holds giftType.
     * Both are passed back to submitRequest if the user retries.
     */
    public OfferAdapterCallback(RedeemFragment fragment, String balanceResult, String giftType) {
        super();
        this.mode = 1;
        this.listener = fragment;
        this.offerId = balanceResult;
        this.target = giftType;
    }

    @Override
    public final void onFailure(int errorCode, String message) {
        switch (mode) {
            case 0: {
                ResponseCallback callback = (ResponseCallback) this.listener;
                callback.onFailure(errorCode, message);
            }
            break;
            default: {
                RedeemFragment target = (RedeemFragment) this.listener;
                // ready is checked before any dialog or view is touched, so a failure arriving
                // while the fragment is not ready does nothing.
                if (target.ready) {
                    Home.loadingDialog.dismiss();
                    // Code -9 gets a connection dialog whose retry action dismisses it and
                    // resubmits the same two values. The returned dialog is stored back in
                    // unusedDialog.
                    if (errorCode == -9) {
                        Context context = target.context;
                        String giftType = (String) this.target;
                        app.callbacks.RetryListener retryAction = () -> {
                            target.unusedDialog.dismiss();
                            target.submitRequest(this.offerId, giftType);
                        };
                        target.unusedDialog = Misc.showConnectionDialog(target.unusedDialog, context, retryAction);
                    } else {
                        Context error = target.context;
                        Toast.makeText(error, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }
    }

    @Override
    public final void onResult(String resultCode) {
        switch (mode) {
            case 0: {
                JsonPaths.message = resultCode;
                // Stays null if nothing is stored, if no event has a matching id, or if any
                // parsing step throws. The exception is swallowed, so the tracking request is
                // still sent, then with null.
                JSONObject finalGiftType = null;
                try {
                    String originalMessage = SessionStore.get(SessionStore.strings[35]);
                    if (originalMessage != null) {
                        JSONArray events = new JSONArray(originalMessage);
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject event = events.getJSONObject(i);
                            // The first event whose id field equals offerId wins, and its nested
                            // JSON string is parsed into the object sent with the tracking
                            // request.
                            if (event.getString(SessionStore.strings[22]).equals(this.offerId)) {
                                finalGiftType = new JSONObject(event.getString(SessionStore.strings[11]));
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                APIOffers source = (APIOffers) this.target;
                ResponseHolder holder = new ResponseHolder(this, 7);
                MessagingHelper.register(source, new TrackingUrlRequest(finalGiftType, holder, source));
            }
            break;
            default: {
                // The balance is kept as a decimal string: with pendingCount "500" and resultCode
                // "120" it becomes "380". A non-numeric value throws NumberFormatException out of
                // this callback. The update runs even when the fragment is not ready.
                Home.pendingCount = String.valueOf(Integer.parseInt(Home.pendingCount) - Integer.parseInt(resultCode));
                RedeemFragment fragment = (RedeemFragment) this.listener;
                if (fragment.ready) {
                    ((Home) fragment.activity).balanceView.setText(Home.pendingCount);
                    Home.loadingDialog.dismiss();
                    LocalStore.cache.put("gift_list", null);
                    fragment.inputField.setText("");
                    Context context = fragment.context;
                    Misc.showMessage(context, fragment.getString(R.string.gift_request), false);
                }
            }
            break;
        }
    }
}
