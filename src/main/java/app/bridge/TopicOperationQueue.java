/*
 * One class serves several roles, chosen by kind. Its five Object fields mean different things
 * depending on which constructor filled them. The two-argument constructor (kind 2) backs a stored
 * queue: create loads comma-separated items from preferences into an ArrayDeque, and peekHead
 * reads its head under the deque's lock. The four-argument constructor (kind 3) holds font request
 * data that toString prints. The six-argument constructor prepares onComplete, which posts the
 * collected values with a SingleParamRequest after MessagingHelper.register succeeds.
 */
package app.bridge;

import app.ui.SplashCallback;
import libraries.LibraryRegistry;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.AndroidUtilsLight;
import com.google.android.gms.common.util.Hex;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class TopicOperationQueue implements ActionHandler {
    /**
     * These fields are untyped. The casts in each method are only valid for the kind whose
     * constructor stored the matching types.
     */
    public Object separator;
    public Object key;
    public Object queue;
    public Object prefs;
    public Object executor;
    public final int kind;

    public TopicOperationQueue() {
        // Kind 4 leaves every slot null.
        this.kind = 4;
    }

    public static TopicOperationQueue create(SharedPreferences preferences, ScheduledThreadPoolExecutor executor2) {
        TopicOperationQueue topicOperationQueue2 = new TopicOperationQueue(preferences, executor2);
        // Locks the same deque as peekHead, so a reader never sees the queue half loaded.
        synchronized (((ArrayDeque) topicOperationQueue2.queue)) {
            ((ArrayDeque) topicOperationQueue2.queue).clear();
            String string = ((SharedPreferences) topicOperationQueue2.prefs).getString((String) topicOperationQueue2.key, "");
            // Only a stored value that contains the separator is parsed. Otherwise the deque stays
            // empty.
            if (!TextUtils.isEmpty(string) && string.contains((String) topicOperationQueue2.separator)) {
                // A limit of -1 keeps trailing empty pieces, and the loop skips empty ones. For
                // example, "a,,b," splits into a, "", b, "", and only a and b are queued.
                String[] stringArray = string.split((String) topicOperationQueue2.separator, -1);
                if (0 == stringArray.length) {
                    Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided");
                }
                for (String str : stringArray) {
                    if (!TextUtils.isEmpty(str)) {
                        ((ArrayDeque) topicOperationQueue2.queue).add(str);
                    }
                }
            }
        }
        return topicOperationQueue2;
    }

    @Override
    public void onComplete(int responseCode, String details) {
        // Expects the six-argument constructor to have stored a Context in separator, a HashMap in
        // queue, SharedPreferences in prefs, a String in key and a SplashCallback in executor.
        SplashCallback splashCallback = (SplashCallback) this.executor;
        int i = MessagingHelper.counter;
        // On success, post the collected values; otherwise pass the failure on.
        if (responseCode == 1) {
            Context context = (Context) this.separator;
            HashMap<String, String> hashMap = (HashMap) this.queue;
            SharedPreferences sharedPreferences = (SharedPreferences) this.prefs;
            String str = (String) this.key;
            String str2 = MessagingHelper.strings[2];
            String loadCached = CacheStore.loadCached(context, str2);
            // The two extra values are added only when a cached value exists for strings[2];
            // stored preferences supply them, with defaults otherwise.
            if (loadCached != null) {
                hashMap.put(MessagingHelper.strings[8], sharedPreferences.getString(MessagingHelper.strings[30], MessagingHelper.strings[3]));
                hashMap.put(MessagingHelper.strings[26], sharedPreferences.getString(MessagingHelper.strings[27], MessagingHelper.strings[13]));
            }
            try {
                // Version code and name are added when package info can be read. If the lookup
                // fails, they are simply left out.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                hashMap.put(MessagingHelper.strings[23], String.valueOf(packageInfo.versionCode));
                hashMap.put(MessagingHelper.strings[1], packageInfo.versionName);
            } catch (Exception e) {
            }
            // The URL is the endpoint, then strings[14], then the stored value under strings[22].
            // The cached value goes to both the request and its ConfigResponseHandler, and errors
            // go to LibraryRegistry with code 10.
            Request singleParamRequest = new SingleParamRequest(MessagingHelper.endpoint + MessagingHelper.strings[14] + sharedPreferences.getString(MessagingHelper.strings[22], MessagingHelper.strings[13]), new JSONObject(hashMap), new ConfigResponseHandler(context, splashCallback, loadCached, sharedPreferences, str), new LibraryRegistry(splashCallback, 10), loadCached);
            RequestQueue cachedQueue = GameResultHandler.getQueue(context.getApplicationContext());
            // Uses a 30-second timeout, zero retries and a backoff multiplier of 1, so a slow
            // reply fails once and is not sent again.
            singleParamRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
            cachedQueue.add(singleParamRequest);
        } else {
            // Any code other than 1, such as -9 from MessagingHelper.register, is passed to the
            // splash callback unchanged.
            splashCallback.onFailure(responseCode, details);
        }
    }

    /**
     * Returns the package certificate hash as uppercase hex. It returns null after logging when
     * the hash is unavailable or the package name is not found.
     */
    public String getPackageCertFingerprint() {
        Context context = (Context) this.separator;
        String str = null;
        try {
            byte[] packageCertificateHashBytes = AndroidUtilsLight.getPackageCertificateHashBytes(context, context.getPackageName());
            if (packageCertificateHashBytes == null) {
                Log.e("", "Could not get fingerprint hash for package: " + context.getPackageName());
            } else {
                str = Hex.bytesToStringUppercase(packageCertificateHashBytes, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", "No such package: " + context.getPackageName(), e);
        }
        return str;
    }

    /**
     * The arguments map to separator, queue, prefs, key and executor in that order, which is not
     * the order the fields are declared in.
     */
    public TopicOperationQueue(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.kind = i;
        this.separator = obj;
        this.queue = obj2;
        this.prefs = obj3;
        this.key = obj4;
        this.executor = obj5;
    }

    public String peekHead() {
        String str;
        synchronized (((ArrayDeque) this.queue)) {
            str = (String) ((ArrayDeque) this.queue).peek();
        }
        return str;
    }

    @Override
    public String toString() {
        // Only kind 3 builds its own text. It prints authority, package and query, then each
        // certificate group with every entry in Base64. The trailing array count is always printed
        // as 0.
        switch (this.kind) {
            case 3:
                List certificates = (List) this.prefs;
                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {mProviderAuthority: " + ((String) this.key) + ", mProviderPackage: " + ((String) this.separator) + ", mQuery: " + ((String) this.queue) + ", mCertificates:");
                for (int i = 0; i < certificates.size(); i++) {
                    sb.append(" [");
                    List certificateList = (List) certificates.get(i);
                    for (int i2 = 0; i2 < certificateList.size(); i2++) {
                        sb.append(" \"");
                        sb.append(Base64.encodeToString((byte[]) certificateList.get(i2), 0));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: " + 0);
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public TopicOperationQueue(SharedPreferences sharedPreferences, ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        this.kind = 2;
        this.queue = new ArrayDeque();
        this.prefs = sharedPreferences;
        this.key = "topic_operation_queue";
        // Items are stored in preferences under this fixed key and joined by a comma.
        this.separator = ",";
        this.executor = scheduledThreadPoolExecutor;
    }

    public TopicOperationQueue(String str, String str2, String str3, List list) {
        this.kind = 3;
        // throw null raises a NullPointerException, so the first, second and fourth arguments must
        // not be null; the third may be.
        if (str == null) {
            throw null;
        }
        this.key = str;
        if (str2 == null) {
            throw null;
        }
        this.separator = str2;
        this.queue = str3;
        if (list == null) {
            throw null;
        }
        this.prefs = list;
        // An identifier joined with hyphens; for example, "a", "b" and "c" give "a-b-c".
        this.executor = str + "-" + str2 + "-" + str3;
    }
}
