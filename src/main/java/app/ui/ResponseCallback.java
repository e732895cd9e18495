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

	public final Object obj;
	/** The same object as obj, under the name CallbackDispatcher reads. */
	public final Object target;
	/**
	 * Decides both the branch and the type obj is cast to: 0 Home, 1 Tos, 2 Login, 3 Register, 4
	 * GiftsFragment, 5 HistoryFragment, 6 APIOffers. A mismatch fails the cast.
	 */
	public final int kind;

	public ResponseCallback(Object obj, int kind) {
		this.kind = kind;
		this.obj = obj;
		this.target = obj;
	}
	
	@Override
	public void onResult(String response) {
		// Only kinds 2, 3 and 4 act on a plain result. All other kinds ignore it.
		switch (kind) {
          case 2 -> {
              Login l = (Login) obj;
              l.completeLogin(l.progressDialog);
          }
          case 3 -> {
              Register r = (Register) obj;
              // commit() writes synchronously, so result 8 and reg_done are both in place before
              // finish().
              r.setResult(8);
              Login.prefs.edit().putString("reg_done", "1").commit();
              if (r.progressDialog.isShowing()) {
                  r.progressDialog.dismiss();
              }
              r.finish();
          }
          case 4 -> {
              // The raw response is stored as the pending count without parsing. obj is not used
              // for this kind.
              Home.pendingCount = response;
          }
          default -> { }
        }
	}

	/**
	 * Kind 0 fills in the Home balance. Every other kind is treated as Tos.
	 */
	public void onResponseMap(HashMap data) {
		switch (kind) {
          case 0 -> {
              // Kind 0 clears this flag on success and on failure alike.
              Home.isSessionActive = false;
              Home.pendingCount = (String) data.get("balance");
              Home h = (Home) obj;
              h.balanceView.setText((String) data.get("balance"));
              String userName = (String) data.get("name");
          }
          default -> {
              Tos t = (Tos) obj;
              StringBuilder sb = new StringBuilder();
              // Each section, header included, is added only when its value is not the empty
              // string.
              if (!Objects.equals(data.get("t"), "")) {
                  sb.append("<div style='text-align:center'><h4><font color='#01b1ec'>" + t.getString(R.string.tos_title) + "</font>");
                  sb.append("<br>________________________________</h4></div>");
                  sb.append((String) data.get("t"));
              }
              if (!Objects.equals(data.get("p"), "")) {
                  sb.append("<br><br><br><br><div style='text-align:center'><h4><font color='#01b1ec'>" + t.getString(R.string.privacy_title) + "</font>");
                  sb.append("<br>________________________________</h4></div>");
                  sb.append((String) data.get("p"));
              }
              // When both sections are skipped the text is set empty. The loading dialog is
              // dismissed either way.
              t.tosTextView.setText(Misc.fromHtml(sb.toString()));
              t.loadingDialog.dismiss();
          }
        }
	}

	@Override
	public void onGiftList(ArrayList list) {
		switch (kind) {
          case 4 -> {
              // The list is cached even after the fragment has become inactive. The UI is only
              // touched while isActive holds.
              LocalStore.cache.put("gift_list", list);
              GiftsFragment f = (GiftsFragment) obj;
              if (f.ready) {
                  Home.loadingDialog.dismiss();
                  f.gifts = list;
                  f.recyclerView.setAdapter(new GiftsAdapter(f));
              }
          }
          case 5 -> {
              LocalStore.cache.put("gift_list", list);
              HistoryFragment f2 = (HistoryFragment) obj;
              if (f2.ready) {
                  Home.loadingDialog.dismiss();
                  f2.showData(list);
              }
          }
          case 6 -> {
              // Kind 6 neither caches the list nor checks any active state.
              APIOffers ao = (APIOffers) obj;
              OffersAdapter adapter = new OffersAdapter(ao, list);
              ao.recyclerView.setAdapter(adapter);
              ao.progressBar.setVisibility(View.GONE);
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
              Tos t = (Tos) obj;
              t.loadingDialog.dismiss();
              Toast.makeText(t, error, Toast.LENGTH_LONG).show();
          }
          case 2 -> {
              Login l = (Login) obj;
              // Made cancelable first, so it can be closed whichever branch runs.
              l.progressDialog.setCancelable(true);
              // -9 dismisses the progress dialog and opens the connection dialog, which retries
              // through dispatcher kind 13. Kinds 3, 4 and 5 use 14, 16 and 17.
              if (code == -9) {
                  l.progressDialog.dismiss();
                  l.dialog = Misc.showConnectionDialog(l.dialog, l, new CallbackDispatcher(this, 13));
              } else {
                  // loginInProgress is reset only on non-connection errors.
                  l.busy = false;
                  Misc.showMessage(l, error, false);
              }
          }
          case 3 -> {
              Register r = (Register) obj;
              if (r.progressDialog.isShowing()) {
                  r.progressDialog.dismiss();
              }
              if (code == -9) {
                  r.dialog = Misc.showConnectionDialog(r.dialog, r, new CallbackDispatcher(this, 14));
              } else {
                  // Whether code is -2 is passed on as the message's flag.
                  Misc.showMessage(r, error, code == -2);
              }
          }
          case 4 -> {
              GiftsFragment f = (GiftsFragment) obj;
              // A failure arriving after the fragment became inactive is dropped with no UI.
              if (f.ready) {
                  Home.loadingDialog.dismiss();
                  if (code == -9) {
                      f.dialog = Misc.showConnectionDialog(f.dialog, f.activity, new CallbackDispatcher(this, 16));
                  } else {
                      Toast.makeText(f.activity, error, Toast.LENGTH_LONG).show();
                  }
              }
          }
          case 5 -> {
              HistoryFragment f2 = (HistoryFragment) obj;
              if (f2.ready) {
                  Home.loadingDialog.dismiss();
                  if (code == -9) {
                      f2.loadingDialog = Misc.showConnectionDialog(f2.loadingDialog, f2.activity, new CallbackDispatcher(this, 17));
                  } else {
                      Toast.makeText(f2.activity, error, Toast.LENGTH_LONG).show();
                  }
              }
          }
          // Every other kind, including 6, is treated as APIOffers.
          default -> {
              APIOffers ao = (APIOffers) obj;
              ao.progressBar.setVisibility(View.GONE);
              Toast.makeText(ao, error, Toast.LENGTH_LONG).show();
          }
        }
	}
}
