/*
 * Routes network results back to one screen, chosen by kind, which also fixes the type target is
 * cast to. onResult finishes login or registration or stores the raw response as
 * Home.pendingCount. onResponseMap fills Home's balance or builds the terms and privacy text.
 * onGiftList fills the gift, history or offer lists, and onFailure clears progress UI and reports
 * the error. A connection failure (code -9) opens a dialog whose CallbackDispatcher holds this
 * same callback together with a per-screen number.
 */
package app.ui;

import adapter.OffersAdapter;

import app.playtime.CallbackDispatcher;
import app.offers.GiftsAdapter;
import app.offers.GiftsFragment;
import app.offers.HistoryFragment;

import android.view.View;
import android.widget.Toast;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.Tos;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.account.Register;
import com.bralalin.vstar.helper.Misc;
import com.bralalin.vstar.offers.APIOffers;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;

import storage.LocalStore;

public final class ResponseCallback extends app.bridge.GameResultHandler {

	/**
	 * Screen the callback reports to; kind 4 in onResult never reads it.
	 */
	public final Object target;
	/**
	 * Decides both the branch and the type target is cast to: 0 Home, 1 Tos, 2 Login, 3 Register, 4
	 * GiftsFragment, 5 HistoryFragment, 6 APIOffers. A mismatch fails the cast.
	 */
	public final int kind;

	public ResponseCallback(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	
	/**
	 * Only kinds 2, 3 and 4 react here; for 2 and 3 the response text is ignored and success alone
	 * drives the screen.
	 */
	@Override
	public void onResult(String response) {
		switch (kind) {
          case 2 -> {
              Login login = (Login) target;
              login.completeLogin(login.progressDialog);
          }
          case 3 -> {
              Register register = (Register) target;
              register.setResult(8);
              // commit writes synchronously, so reg_done is stored before finish runs.
              Login.prefs.edit().putString("reg_done", "1").commit();
              // The dialog may already be gone, so it is dismissed only while showing.
              if (register.progressDialog.isShowing()) {
                  register.progressDialog.dismiss();
              }
              register.finish();
          }
          case 4 -> {
              // The raw response is stored as the pending count without parsing. target is not used
              // for this kind.
              Home.pendingCount = response;
          }
          default -> { }
        }
	}

	public void onResponseMap(HashMap data) {
		switch (kind) {
          // The balance is copied into both Home.pendingCount and the balance view; a non-String
          // value fails the cast.
          case 0 -> {
              Home.isSessionActive = false;
              Home.pendingCount = (String) data.get("balance");
              Home home = (Home) target;
              home.balanceView.setText((String) data.get("balance"));
              String userName = (String) data.get("name");
          }
          // Any kind other than 0 takes this branch and casts target to Tos, so only kind 1 fits
          // here.
          default -> {
              Tos tos = (Tos) target;
              StringBuilder sb = new StringBuilder();
              // Each section is added only when its text is not the empty string; for example, t =
              // "" and p = "Text" yields only the privacy heading and body.
              if (!Objects.equals(data.get("t"), "")) {
                  sb.append("<div style='text-align:center'><h4><font color='#01b1ec'>" + tos.getString(R.string.tos_title) + "</font>");
                  sb.append("<br>________________________________</h4></div>");
                  sb.append((String) data.get("t"));
              }
              if (!Objects.equals(data.get("p"), "")) {
                  // The leading breaks are added even when no terms section came first.
                  sb.append("<br><br><br><br><div style='text-align:center'><h4><font color='#01b1ec'>" + tos.getString(R.string.privacy_title) + "</font>");
                  sb.append("<br>________________________________</h4></div>");
                  sb.append((String) data.get("p"));
              }
              tos.tosTextView.setText(Misc.fromHtml(sb.toString()));
              // The loading dialog closes only after the text has been set.
              tos.loadingDialog.dismiss();
          }
        }
	}

	@Override
	public void onGiftList(ArrayList list) {
		switch (kind) {
          case 4 -> {
              // The list is cached even after the fragment has become inactive. The UI is only
              // touched while ready holds.
              LocalStore.cache.put("gift_list", list);
              GiftsFragment giftsFragment = (GiftsFragment) target;
              if (giftsFragment.ready) {
                  Home.loadingDialog.dismiss();
                  giftsFragment.gifts = list;
                  giftsFragment.recyclerView.setAdapter(new GiftsAdapter(giftsFragment));
              }
          }
          case 5 -> {
              // Kind 5 caches under the same gift_list key as kind 4, so each overwrites the
              // other's cached list.
              LocalStore.cache.put("gift_list", list);
              HistoryFragment historyFragment = (HistoryFragment) target;
              // Like kind 4, the UI is updated only while ready holds, though the list is cached
              // regardless.
              if (historyFragment.ready) {
                  Home.loadingDialog.dismiss();
                  historyFragment.showData(list);
              }
          }
          case 6 -> {
              APIOffers apiOffers = (APIOffers) target;
              // Kind 6 has no readiness check and no caching; a fresh adapter is built from the
              // list and the progress bar is hidden.
              OffersAdapter adapter = new OffersAdapter(apiOffers, list);
              apiOffers.recyclerView.setAdapter(adapter);
              apiOffers.progressBar.setVisibility(View.GONE);
          }
          default -> { }
        }
	}

	@Override
	public void onFailure(int code, String error) {
		switch (kind) {
          case 0 -> {
              Home.isSessionActive = false;
          }
          case 1 -> {
              Tos tos = (Tos) target;
              tos.loadingDialog.dismiss();
              Toast.makeText(tos, error, Toast.LENGTH_LONG).show();
          }
          case 2 -> {
              Login login = (Login) target;
              // On the non-connection path the progress dialog stays open but becomes cancelable.
              login.progressDialog.setCancelable(true);
              if (code == -9) {
                  login.progressDialog.dismiss();
                  // Each screen passes its own number: 13 here, 14 for Register, 16 for gifts, 17
                  // for history, and 11 in SplashCallback.
                  login.dialog = Misc.showConnectionDialog(login.dialog, login, new CallbackDispatcher(this, 13));
              } else {
                  // busy is reset only on non-connection errors.
                  login.busy = false;
                  Misc.showMessage(login, error, false);
              }
          }
          case 3 -> {
              Register register = (Register) target;
              if (register.progressDialog.isShowing()) {
                  register.progressDialog.dismiss();
              }
              if (code == -9) {
                  register.dialog = Misc.showConnectionDialog(register.dialog, register, new CallbackDispatcher(this, 14));
              } else {
                  // The third argument is true only for code -2.
                  Misc.showMessage(register, error, code == -2);
              }
          }
          case 4 -> {
              GiftsFragment giftsFragment = (GiftsFragment) target;
              // When the fragment is not ready, the failure is dropped without any message.
              if (giftsFragment.ready) {
                  Home.loadingDialog.dismiss();
                  if (code == -9) {
                      giftsFragment.dialog = Misc.showConnectionDialog(giftsFragment.dialog, giftsFragment.activity, new CallbackDispatcher(this, 16));
                  } else {
                      Toast.makeText(giftsFragment.activity, error, Toast.LENGTH_LONG).show();
                  }
              }
          }
          case 5 -> {
              HistoryFragment historyFragment = (HistoryFragment) target;
              if (historyFragment.ready) {
                  Home.loadingDialog.dismiss();
                  if (code == -9) {
                      historyFragment.connectionDialog = Misc.showConnectionDialog(historyFragment.connectionDialog, historyFragment.activity, new CallbackDispatcher(this, 17));
                  } else {
                      Toast.makeText(historyFragment.activity, error, Toast.LENGTH_LONG).show();
                  }
              }
          }
          // Any kind outside 0 to 5 lands here and casts to APIOffers, so only kind 6 fits.
          default -> {
              APIOffers apiOffers = (APIOffers) target;
              apiOffers.progressBar.setVisibility(View.GONE);
              Toast.makeText(apiOffers, error, Toast.LENGTH_LONG).show();
          }
        }
	}
}
