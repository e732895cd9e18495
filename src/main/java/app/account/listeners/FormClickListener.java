/*
 * Handles clicks on form buttons of the Login activity and ProfileFragment, with mode choosing the
 * form. Mode 0 submits the login form, mode 1 submits a password recovery request, and any other
 * value updates the profile name. The target and label fields are reinterpreted by mode: target is
 * cast to Login or ProfileFragment, and label to an EditText or a Button. Login sends its fields
 * through CacheStore with a LoginHandler wrapping a ResponseCallback. Recovery posts an encoded
 * username through a Volley queue with a RequestCallback, and the profile branch hands the name to
 * ProfileFragment.updateName.
 */
package app.account.listeners;

import app.bridge.AppInfo;
import app.bridge.MessagingHelper;
import app.bridge.CryptoUtil;
import app.bridge.CacheStore;
import app.bridge.LoginHandler;
import app.bridge.JsonResponseListener;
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

import app.bridge.GameResultHandler;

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
    /**
     * Typed as Object so one listener can serve both screens; onClick casts it by mode, so a
     * target that doesn't match the mode throws ClassCastException.
     */
    public final Object target;
    public final EditText input;
    /**
     * Typed as TextView so it can hold either the password EditText (mode 0) or a Button (other
     * modes), since both extend TextView.
     */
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
                com.bralalin.vstar.account.Login login = (com.bralalin.vstar.account.Login) this.target;
                String email = this.input.getText().toString(); // Username
                String password = ((EditText) this.label).getText().toString(); // Password

                // validate returns null when both values pass; otherwise it returns the text to
                // show, and nothing is sent.
                String errMessage = login.validate(email, password);
                if (errMessage != null) {
                    Misc.showMessage(login, errMessage, false);
                } else {
                    // busy is set before the request goes out, and LoginClickListener checks it to
                    // refuse dismissing or switching dialogs while the request runs.
                    login.busy = true;
                    login.loginDialog.setCancelable(false);
                    // The isShowing check avoids calling show on a dialog that is already visible.
                    if (!login.progressDialog.isShowing())
                        login.progressDialog.show();

                    ResponseCallback callback = new ResponseCallback(login, 2);
                    String url = MessagingHelper.endpoint + AppInfo.strings[18];
                    HashMap<String, String> map = new HashMap<>();
                    map.put(AppInfo.strings[33], email);
                    map.put(AppInfo.strings[53], password);
                    map.put(AppInfo.strings[8], AppInfo.getClientId(login));
                    // Falls back to AppInfo.strings[36] when the preference keyed by
                    // AppInfo.strings[35] is absent.
                    map.put(AppInfo.strings[30], Login.prefs.getString(AppInfo.strings[35], AppInfo.strings[36]));

                    // If the package lookup fails, the two version entries are left out of the map
                    // and the request is still sent.
                    try {
                        PackageInfo packageInfo = login.getPackageManager().getPackageInfo(login.getPackageName(), 0);
                        map.put(AppInfo.strings[41], String.valueOf(packageInfo.versionCode));
                        map.put(AppInfo.strings[12], packageInfo.versionName);
                    } catch (Exception ignored) {
                    }

                    CacheStore.enqueueJsonRequest(login, url, map, null, true, new LoginHandler(login, callback));
                }
                break;
            case 1:
                com.bralalin.vstar.account.Login loginScreen = (com.bralalin.vstar.account.Login) this.target;
                Button button = (Button) this.label; // Tunnel button to onClick handler
                String recoveryEmail = this.input.getText().toString(); // Username
                String error = loginScreen.validate(recoveryEmail, "--------"); // Null when the username is valid, else the error text

                if (error == null) { // Valid username

                    loginScreen.busy = true; // Save user from himself / sabotage
                    loginScreen.recoveryDialog.setCancelable(false);
                    loginScreen.recoveryError.setVisibility(View.GONE);
                    button.setText(loginScreen.getString(R.string.please_wait));
                    RequestCallback callback = new RequestCallback(1, loginScreen, button);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(loginScreen.getApplicationContext());
                    // pair is null when the preference is absent, and it is passed to
                    // CryptoUtil.encodeBytes as is.
                    String pair = preferences.getString(AppInfo.strings[23], null);

                    Map<String, String> map = new HashMap<>();
                    // The username goes out only in encoded form, under the key d.
                    map.put("d", CryptoUtil.encodeBytes(pair, recoveryEmail, false));

                    String url = MessagingHelper.endpoint + AppInfo.strings[45];

                    // LibraryRegistry with index 15 sits in the error-listener slot of
                    // JsonObjectRequest, and callback is handed to both listeners.
                    Request postUname = new JsonObjectRequest(url, new JSONObject(map), new JsonResponseListener(callback),
                            new LibraryRegistry(callback, 15));
                    // A 20000 ms timeout with 0 retries means the POST is attempted once, so a
                    // slow reply ends in the error listener rather than a repeated request.
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    postUname.setRetryPolicy(policy);
                    // The request is added to the queue from getQueue, and its result comes
                    // back through callback.
                    GameResultHandler.getQueue(loginScreen.getApplicationContext()).add(postUname);
                } else {
                    // Invalid input sends nothing and leaves busy and the dialog's cancelable
                    // state untouched.
                    loginScreen.recoveryError.setText(error);
                    loginScreen.recoveryError.setVisibility(View.VISIBLE);
                }
                break;

            default:
                // Every mode other than 0 and 1 lands here, so the target must be a
                // ProfileFragment and label a Button.
                ProfileFragment fragment = (ProfileFragment) this.target;
                Button updateButton = (Button) this.label; // Activity's update button
                String name = this.input.getText().toString(); // Get entered name

                // Only ProfileFragment mode 2 is handled; in any other mode a click does nothing.
                switch (fragment.mode) {
                    case 2:

                        // An empty name keeps the dialog open and only shows a toast; the button
                        // text is reset in both branches.
                        if (name.isEmpty())
                        {
                            updateButton.setText(fragment.getString(R.string.update));
                            Toast.makeText(fragment.context, "Enter your name", Toast.LENGTH_LONG).show();
                        }
                            else
                        {
                            fragment.profileDialog.dismiss(); // Dimiss EditText Dialog

                            // Edit: Now btn text = "Update".
                            updateButton.setText(fragment.getString(R.string.update));
                            fragment.updateName(name);
                        }
                        break;
                }
        }
    }
}
