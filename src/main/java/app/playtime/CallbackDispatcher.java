package app.playtime;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.bralalin.vstar.Home;
import com.bralalin.vstar.Splash;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.account.Register;
import com.bralalin.vstar.helper.NService;

import app.bridge.MessagingHelper;
import app.bridge.RequestTask;
import app.callbacks.RetryListener;
import app.offers.GiftsFragment;
import app.offers.HistoryFragment;
import app.offers.ProfileFragment;
import app.offers.ProfileLoadCallback;
import app.ui.ResponseCallback;
import app.ui.SplashCallback;

// One class behind several callbacks; kind selects which behaviour runs.
public final class CallbackDispatcher implements OnSuccessListener, OnCompleteListener, ActivityResultCallback, RetryListener {

	/**
	 * kind picks the branch in every callback method below, and target is cast to whatever that
	 * branch expects, so a kind paired with the wrong target type fails with ClassCastException
	 * only when the callback fires.
	 */
	public final int kind;
	public final Object target;

	public CallbackDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Kind 10 handles the notification permission result, kind 9 reads the result code and does
	 * nothing with it, and every other kind handles the Login result.
	 */
	@Override
	public void onActivityResult(Object result) {
		int mode = kind;
		Object target = this.target;
		switch (mode) {
			case 10:
				Splash splash = (Splash) target;
				Boolean isGranted = (Boolean) result;
				// Below API 33, POST_NOTIFICATIONS is not a runtime permission, so the flow goes
				// straight to country detection.
				if (Build.VERSION.SDK_INT < 33) {
					splash.detectCountry();
					return;
				} else if (splash.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
					splash.showPermissionDialog();
					return;
				} else {
					// A denial still moves on to country detection; only a grant is stored.
					if (isGranted) {
						splash.prefs.edit().putBoolean("nfprm", true).apply();
					}
					splash.detectCountry();
					return;
				}
			case 9:
				Home home = (Home) target;
				ActivityResult activityResult = (ActivityResult) result;
				Dialog dialog = Home.loadingDialog;
				home.getClass();
				int resultCode = activityResult.getResultCode();
				return;
			default:
				Login login = (Login) target;
				ActivityResult activityResult2 = (ActivityResult) result;
				SharedPreferences sharedPreferences2 = Login.prefs;
				login.getClass();
				// Only result code 8 leads to handleSignIn(null); any other code is ignored.
				if (activityResult2.getResultCode() != 8) {
					return;
				}
				login.handleSignIn(null);
				return;
		}
	}

	@Override
	public void onFinished() {
		int mode = kind;
		Object target = this.target;
		switch (mode) {
			case 11:
				Splash splash = ((SplashCallback) target).splash;
				splash.saveCountry();
				splash.dialog.dismiss();
				return;
			case 13:
				Login login = (Login) ((ResponseCallback) target).target;
				login.dialog.dismiss();
				// busy is cleared before complete() runs.
				login.busy = false;
				login.complete();
				return;
			case 14:
				Register register = (Register) ((ResponseCallback) target).target;
				register.dialog.dismiss();
				register.complete();
				return;
			case 16:
				GiftsFragment giftsFragment = (GiftsFragment) ((ResponseCallback) target).target;
				// The shared dialog is shown only if it is not already showing, and the fragment's
				// own dialog is dismissed after the register request starts.
				if (!Home.loadingDialog.isShowing()) {
					Home.loadingDialog.show();
				}
				MessagingHelper.register(giftsFragment.context, new RequestTask(giftsFragment.context, new ResponseCallback(giftsFragment, 4)));
				giftsFragment.dialog.dismiss();
				return;
			case 17:
				HistoryFragment historyFragment = (HistoryFragment) ((ResponseCallback) target).target;
				if (!Home.loadingDialog.isShowing()) {
					Home.loadingDialog.show();
				}
				MessagingHelper.register(historyFragment.context, new RequestTask(historyFragment.context, new ResponseCallback(historyFragment, 5)));
				historyFragment.connectionDialog.dismiss();
				return;
			default:
				ProfileFragment fragment = ((ProfileLoadCallback) target).fragment;
				fragment.refresh();
				fragment.dialog.dismiss();
				return;
		}
	}

	@Override
    public void onComplete(Task task) {
        SharedPreferences sharedPreferences;
        switch (kind) {
            case 1:
                CallbackDispatcher jsonPostRequest = (CallbackDispatcher) target;
                // A failed task with an exception logs its message; a failed task without one
                // returns silently.
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        SdkLogger.logError(DeviceUtils.TAG, ((Exception) task.getException()).getMessage());
                        return;
                    }
                    return;
                }
                // The target's own kind decides what happens next; kind 0 stores the App Set ID.
                jsonPostRequest.onSuccess((AppSetIdInfo) task.getResult());
                return;
            default:
                sharedPreferences = (SharedPreferences) target;
                int i = NService.state;
                // The task's outcome is ignored, and p_msgs is always set to 1.
                sharedPreferences.edit().putInt("p_msgs", 1).apply();
                return;
        }
    }

    @Override
    public void onSuccess(Object obj) {
        switch (kind) {
            case 0:
                AppHelper initTask = (AppHelper) target;
                AppSetIdInfo appSetIdInfo = (AppSetIdInfo) obj;
                initTask.prefs.putValue(appSetIdInfo.getId(), "PRIVONOR_APP_SET_IO");
                // Scope 1 is stored as "app" and any other value as "developer". putValue takes
                // the value first and the key second.
                initTask.prefs.putValue(appSetIdInfo.getScope() == 1 ? "app" : "developer", "PRIVONOR_APP_SET_SCOPE");
                return;

            default:
                return;
        }
    }

}
