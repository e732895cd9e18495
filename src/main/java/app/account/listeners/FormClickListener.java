package app.account.listeners;

import app.bridge.AppInfo;
import app.bridge.MessagingHelper;
import app.bridge.CryptoUtil;
import app.bridge.CacheStore;
import bridge.DelayedAction;
import bridge.JsonResponseListener;
import app.ui.ResponseCallback;
import app.offers.ProfileFragment;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalin.vstar.R;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.helper.Misc;

import libraries.LibraryRegistry;

import a.GameResultHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * <b>FormClickListener</b> class listens to all forms within {@link com.bralalin.vstar.account.Login}
 * and also {@link app.offers.ProfileFragment} classes.
 * <p>
 * It fires different events based on display modes.
 */
public final class FormClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;
    public final EditText input;
    public final TextView label;

    public FormClickListener(Object target, EditText input, TextView label, int mode) {
        this.mode = mode;
        this.target = target;
        this.input = input;
        this.label = label;
    }


    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                com.bralalin.vstar.account.Login thisl = (com.bralalin.vstar.account.Login) this.target;
                String u = this.input.getText().toString(); // Username
                String p = ((EditText) this.label).getText().toString(); // Password

                // validate returns null when the input is valid; otherwise it returns the error
                // text.
                String errMessage = thisl.validate(u, p);
                if (errMessage != null) {
                    Misc.showMessage(thisl, errMessage, false);
                } else {
                    // busy and the non-cancelable dialog keep the user from closing the form or
                    // starting another request while this one runs.
                    thisl.busy = true;
                    thisl.loginDialog.setCancelable(false);
                    // Checked first so the progress dialog is not shown a second time.
                    if (!thisl.progressDialog.isShowing())
                        thisl.progressDialog.show();

                    ResponseCallback callback = new ResponseCallback(thisl, 2);
                    String url = MessagingHelper.endpoint + AppInfo.strings[18];
                    HashMap<String, String> map = new HashMap<>();
                    map.put(AppInfo.strings[33], u);
                    map.put(AppInfo.strings[53], p);
                    map.put(AppInfo.strings[8], AppInfo.getClientId(thisl));
                    // Falls back to AppInfo.strings[36] when the preference has never been stored.
                    map.put(AppInfo.strings[30], Login.prefs.getString(AppInfo.strings[35], AppInfo.strings[36]));

                    // If the package lookup fails, the request is still sent, just without the two
                    // version fields.
                    try {
                        PackageInfo m = thisl.getPackageManager().getPackageInfo(thisl.getPackageName(), 0);
                        map.put(AppInfo.strings[41], String.valueOf(m.versionCode));
                        map.put(AppInfo.strings[12], m.versionName);
                    } catch (Exception ignored) {
                    }

                    CacheStore.enqueueJsonRequest(thisl, url, map, null, true, new DelayedAction(thisl, callback));
                }
                break;
            case 1:
                com.bralalin.vstar.account.Login thil = (com.bralalin.vstar.account.Login) this.target;
                Button myBtn = (Button) this.label; // Tunnel button to onClick handler
                String u1 = this.input.getText().toString(); // Username
                // Only the username matters here. A non-null result is the error text, which is
                // shown in recoveryError.
                String username = thil.validate(u1, "--------"); // Null when the username is valid, else the error text

                if (username == null) { // Valid username

                    thil.busy = true; // Save user from himself / sabotage
                    thil.recoveryDialog.setCancelable(false);
                    thil.recoveryError.setVisibility(View.GONE);
                    myBtn.setText(thil.getString(R.string.please_wait));
                    // The button goes to the callback so the callback can put back its text when
                    // the request fails.
                    RequestCallback callback = new RequestCallback(1, thil, myBtn);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(thil.getApplicationContext());
                    // null when the preference has never been stored; it is passed on unchanged.
                    String pair = preferences.getString(AppInfo.strings[23], null);

                    Map<String, String> map = new HashMap<>();
                    map.put("d", CryptoUtil.encodeBytes(pair, u1, false));

                    String url = MessagingHelper.endpoint + AppInfo.strings[45];

                    Request postUname = new JsonObjectRequest(url, new JSONObject(map), new JsonResponseListener(callback),
                            new LibraryRegistry(callback, 15));
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 0, 1f);
                    postUname.setRetryPolicy(policy);
                    // The request is added to the queue from getRequestQueue, and its result comes
                    // back through callback.
                    GameResultHandler.getRequestQueue(thil.getApplicationContext()).add(postUname);
                } else {
                    thil.recoveryError.setText(username);
                    thil.recoveryError.setVisibility(View.VISIBLE);
                }
                break;

            default:
                ProfileFragment din = (ProfileFragment) this.target;
                Button h1 = (Button) this.label; // Activity's update button
                String thisName = this.input.getText().toString(); // Get entered name

                // Only ProfileFragment mode 2 is handled; in any other mode a click does nothing.
                switch (din.mode) {
                    case 2:

                        // isEmpty only catches an empty field, so a name made only of spaces still
                        // goes to updateName.
                        if (thisName.isEmpty())
                        {
                            h1.setText(din.getString(R.string.update));
                            Toast.makeText(din.context, "Enter your name", Toast.LENGTH_LONG).show();
                        }
                            else
                        {
                            din.profileDialog.dismiss(); // Dimiss EditText Dialog

                            // Edit: Now btn text = "Update".
                            h1.setText(din.getString(R.string.update));
                            din.updateName(thisName);
                        }
                        break;
                }
        }
    }
}
