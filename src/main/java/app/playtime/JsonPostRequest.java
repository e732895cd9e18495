package app.playtime;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.credentials.playservices.HiddenActivity;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.bralalin.vstar.Home;
import com.bralalin.vstar.Splash;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.account.Register;
import com.bralalin.vstar.helper.NService;

import app.bridge.MessagingHelper;
import app.bridge.RequestTask;
import app.callbacks.UploadCallback;
import app.offers.GiftsFragment;
import app.offers.HistoryFragment;
import app.offers.OfferFragment;
import app.offers.ResultView;
import app.ui.ResponseCallback;
import app.ui.SplashCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// One class behind several callbacks; kind selects which behaviour runs.
public final class JsonPostRequest implements OnSuccessListener, OnCompleteListener, Continuation, e.a_2, UploadCallback, t5.d_2, x3.b_2 {

	/**
	 * kind picks the branch in every callback method below, and target is cast to whatever that
	 * branch expects, so a kind paired with the wrong target type fails with ClassCastException
	 * only when the callback fires.
	 */
	public final int kind;
	public final Object target;

	public JsonPostRequest(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

    /**
     * Kinds 20 to 22 do database work inside a transaction; any other kind runs the default loop.
     */
    @Override
    public Object a() {
        int mode = kind;
        Object target = this.target;
        switch (mode) {
            case 20: {
                w3.i store = (w3.i) target;
                store.getClass();
                int ignored = s3.a_2.e;
                m6.t_2 builder = new m6.t_2();
                builder.b = null;
                builder.c = new ArrayList();
                builder.d = null;
                builder.a = "";
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = store.a();
                // setTransactionSuccessful is reached only if the cursor mapping returns normally;
                // otherwise endTransaction in the finally block rolls the transaction back.
                database.beginTransaction();
                try {
                    Cursor rawQuery = database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]);
                    s3.a_2 metrics = (s3.a_2) w3.i.s(rawQuery, new io.privonor.protection.m_2(store, hashMap, builder, 6));
                    database.setTransactionSuccessful();
                    return metrics;
                } finally {
                    database.endTransaction();
                }
            }
            case 21: {
                w3.i store = (w3.i) ((w3.d_2) target);
                // Rows are old when their timestamp is below the current value minus store.d.d;
                // for example, 1000 - 300 gives a cutoff of 700.
                long cutoff = store.b.d() - store.d.d;
                SQLiteDatabase database = store.a();
                database.beginTransaction();
                int delete;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // Counting and deleting use the same bound inside one transaction, so the
                    // drops recorded per transport_name as MESSAGE_TOO_OLD match the rows removed.
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);
                    try {
                        while (cursor.moveToNext()) {
                            store.p(cursor.getInt(0), s3.c_2.MESSAGE_TOO_OLD, cursor.getString(1));
                        }
                    } finally {
                        cursor.close();
                    }
                    delete = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // This is the number of deleted rows, or zero when nothing is older than the
                // cutoff.
                return delete;
            }
            case 22: {
                w3.i store = (w3.i) ((v3.i) target).i;
                SQLiteDatabase database = store.a();
                database.beginTransaction();
                try {
                    // Clearing the dropped counts and stamping the upload time share one
                    // transaction, so either both persist or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.d()).execute();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                v3.j_2 scheduler = (v3.j_2) target;
                // Each context the query returns is passed on with the fixed arguments 1 and
                // false.
                for (p3.j_2 transportContext : (Iterable<p3.j_2>) ((w3.i) scheduler.b).j(new u5.j_2(4))) {
                    scheduler.c.a(transportContext, 1, false);
                }
                return null;
            }
        }
    }

	/**
	 * Kind 10 handles the notification permission result, kind 9 reads the result code and does
	 * nothing with it, and every other kind handles the Login result.
	 */
	@Override
	public void b(Object result) {
		int mode = kind;
		Object target = this.target;
		switch (mode) {
			case 10:
				Splash splash = (Splash) target;
				Boolean isGranted = (Boolean) result;
				int i = Splash.NONE;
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
				int resultCode = activityResult.a;
				return;
			default:
				Login login = (Login) target;
				ActivityResult activityResult2 = (ActivityResult) result;
				SharedPreferences sharedPreferences2 = Login.prefs;
				login.getClass();
				// Only result code 8 leads to handleSignIn(null); any other code is ignored.
				if (activityResult2.a != 8) {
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
				int i2 = Splash.NONE;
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
				historyFragment.loadingDialog.dismiss();
				return;
			default:
				OfferFragment fragment = ((ResultView) target).target;
				fragment.refresh();
				fragment.dialog.dismiss();
				return;
		}
	}

	/**
	 * The task is ignored; the stored target is always returned.
	 */
	@Override
	public Object d(q2.h_2 task) {
		return target;
	}

    /**
     * Results are mapped as follows: connect or DNS failure gives 500, a failure while writing
     * gives 400, 301/302/307 return the Location URL, any other non-200 returns its code, and 200
     * returns the value parsed from the body.
     */
    public n3.b_2 sendRequest(RewardInfo infoV2) throws IOException {
        n3.c_2 backend = (n3.c_2) target;
        URL url = (URL) infoV2.c;
        if (Log.isLoggable(s5.l_2.q("CctTransportBackend"), 4)) {
            String.format("Making request to: %s", url);
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.g);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed, so 301, 302 and 307 reach the caller with their Location
        // header.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String str = (String) infoV2.b;
        if (str != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
        }
        // The gzip stream closes before the response is read, and closing writes the gzip trailer
        // that completes the body.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream)) {
            o6.c_2 encoder = backend.a;
            o3.i body = (o3.i) infoV2.d;
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipStream));
            a6.d_2 config = (a6.d_2) encoder.b;
            a6.e_2 jsonWriter = new a6.e_2(bufferedWriter, config.a, config.b, config.c, config.d);
            jsonWriter.f(body);
            jsonWriter.h();
            jsonWriter.b.flush();
        } catch (ConnectException | UnknownHostException e2) {
            s5.l_2.k(e2, "CctTransportBackend", "Couldn't open connection, returning with 500");
            return new n3.b_2(500, (URL) null, 0);
        } catch (y5.b_2 | IOException e3) {
            s5.l_2.k(e3, "CctTransportBackend", "Couldn't encode request, returning with 400");
            return new n3.b_2(400, (URL) null, 0);
        }
        // An IOException thrown here is not mapped to a status; it propagates to the caller.
        int responseCode = httpURLConnection.getResponseCode();
        Integer statusCode = responseCode;
        if (Log.isLoggable(s5.l_2.q("CctTransportBackend"), 4)) {
            String.format("Status Code: %d", statusCode);
        }
        s5.l_2.j(httpURLConnection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
        s5.l_2.j(httpURLConnection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s");
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String headerField = httpURLConnection.getHeaderField("Location");
            return new n3.b_2(responseCode, new URL(headerField), 0);
        } else if (responseCode != 200) {
            return new n3.b_2(responseCode, (URL) null, 0);
        }
        try (InputStream inputStream = httpURLConnection.getInputStream();
             InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                     ? new GZIPInputStream(inputStream) : inputStream) {
            long nextRequestMillis = o3.m_2.a(new BufferedReader(new InputStreamReader(responseStream))).a;
            return new n3.b_2(responseCode, (URL) null, nextRequestMillis);
        }
    }

	/**
	 * On API 25+ with flag bit 1 set, permission is requested first, and a failed request returns
	 * false without inserting anything.
	 */
	public boolean commitContent(q6.n_2 inputContent, int flags, Bundle bundle) {
		o.v_2 view = (o.v_2) target;
		if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
			try {
				((x0.g_2) inputContent.b).d();
			} catch (Exception e2) {
				Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e2);
				return false;
			}
			Parcelable parcelable = (Parcelable) ((x0.g_2) inputContent.b).b();
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				// The caller's bundle is copied, so the added extra never appears in it.
				bundle = new Bundle(bundle);
			}
			bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
		}
		x0.g_2 content = (x0.g_2) inputContent.b;
		ClipData clipData = new ClipData(content.a(), new ClipData.Item(content.c()));
		s0.c_2 builder;
		// API 31+ uses one builder and older versions use the compat builder; both get the same
		// clip and the source value 2.
		if (Build.VERSION.SDK_INT >= 31) {
			builder = new t2.d_2(clipData, 2);
		} else {
			s0.d_2 compatBuilder = new s0.d_2();
			builder = compatBuilder;
			compatBuilder.b = clipData;
			compatBuilder.c = 2;
		}
		builder.f(content.e());
		builder.setExtras(bundle);
		// Returns true only when h yields null.
		return s0.u0_2.h(view, builder.build()) == null;
	}

	@Override
    public void onComplete(Task task) {
        SharedPreferences sharedPreferences;
        switch (kind) {
            case 1:
                JsonPostRequest jsonPostRequest = (JsonPostRequest) target;
                // A failed task with an exception logs its message; a failed task without one
                // returns silently.
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        PrivonorLogger.logError(DeviceUtils.TAG, ((Exception) task.getException()).getMessage());
                        return;
                    }
                    return;
                }
                // The target's own kind decides what happens next; kind 0 stores the App Set ID.
                jsonPostRequest.onSuccess((AppSetIdInfo) task.getResult());
                return;
            case 5:
                m6.d0_2.a((Intent) target);
                return;
            case 6:
                ((m6.f0_2) target).b.trySetResult(null);
                return;
            case 7:
                ((ScheduledFuture) target).cancel(false);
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
                PlaytimeInitTask initTask = (PlaytimeInitTask) target;
                AppSetIdInfo appSetIdInfo = (AppSetIdInfo) obj;
                initTask.prefs.putValue(appSetIdInfo.getId(), "PRIVONOR_APP_SET_IO");
                // Scope 1 is stored as "app" and any other value as "developer". putValue takes
                // the value first and the key second.
                initTask.prefs.putValue(appSetIdInfo.getScope() == 1 ? "app" : "developer", "PRIVONOR_APP_SET_SCOPE");
                return;

            case 3:
                io.privonor.protection.f_2 protection = (io.privonor.protection.f_2) target;
                StandardIntegrityManager.StandardIntegrityToken standardIntegrityToken = (StandardIntegrityManager.StandardIntegrityToken) obj;
                protection.g(standardIntegrityToken.token());
                return;

            // Kinds 25, 26, 27 and the default all forward obj to the callback unchanged.
            case 25:
                z0.b_2 callback = (z0.b_2) target;
                int approvalEtl1 = HiddenActivity.c;
                callback.invoke(obj);
                return;

            case 26:
                z0.b_2 callback2 = (z0.b_2) target;
                int approvalEtl12 = HiddenActivity.c;
                callback2.invoke(obj);
                return;

            case 27:
                z0.b_2 callback3 = (z0.b_2) target;
                int approvalEtl13 = HiddenActivity.c;
                callback3.invoke(obj);
                return;

            default:
                z0.b_2 callback4 = (z0.b_2) target;
                int approvalEtl14 = HiddenActivity.c;
                callback4.invoke(obj);
                return;
        }
    }

	/**
	 * registration_id takes precedence over unregistered. An error of "RST" becomes
	 * INSTANCE_ID_RESET, any other error text is rethrown as-is, and a null bundle or one with
	 * none of these keys gives SERVICE_NOT_AVAILABLE.
	 */
	@Override
	public Object then(Task task) throws Exception {
		m6.n_2 rpc = (m6.n_2) target;
		rpc.getClass();
		// If the task failed with an IOException, that exception is rethrown here directly.
		Bundle bundle = (Bundle) task.getResult(IOException.class);
		if (bundle == null) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		String string = bundle.getString("registration_id");
		if (string != null) {
			return string;
		}
		String string2 = bundle.getString("unregistered");
		if (string2 != null) {
			return string2;
		}
		String string3 = bundle.getString("error");
		if (!"RST".equals(string3)) {
			if (string3 != null) {
				throw new IOException(string3);
			}
			Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		throw new IOException("INSTANCE_ID_RESET");
	}
}
