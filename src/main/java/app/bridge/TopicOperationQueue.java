package app.bridge;

import a.GameResultHandler;
import app.playtime.f2;
import app.ui.SplashCallback;
import libraries.LibraryRegistry;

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
import com.google.firebase.auth.FirebaseAuthRegistrar;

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

public final class TopicOperationQueue implements ActionHandler, t5.d_2, r3.b_2 {
    public Object separator;
    public Object key;
    public Object queue;
    public Object prefs;
    public Object executor;
    public final int kind;

    public TopicOperationQueue() {
        this.kind = 4;
    }

    public static TopicOperationQueue create(SharedPreferences preferences, ScheduledThreadPoolExecutor executor2) {
        TopicOperationQueue topicOperationQueue2 = new TopicOperationQueue(preferences, executor2);
        synchronized (((ArrayDeque) topicOperationQueue2.queue)) {
            ((ArrayDeque) topicOperationQueue2.queue).clear();
            String string = ((SharedPreferences) topicOperationQueue2.prefs).getString((String) topicOperationQueue2.key, "");
            if (!TextUtils.isEmpty(string) && string.contains((String) topicOperationQueue2.separator)) {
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
            if (loadCached != null) {
                hashMap.put(MessagingHelper.strings[8], sharedPreferences.getString(MessagingHelper.strings[30], MessagingHelper.strings[3]));
                hashMap.put(MessagingHelper.strings[26], sharedPreferences.getString(MessagingHelper.strings[27], MessagingHelper.strings[13]));
            }
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                hashMap.put(MessagingHelper.strings[23], String.valueOf(packageInfo.versionCode));
                hashMap.put(MessagingHelper.strings[1], packageInfo.versionName);
            } catch (Exception e) {
            }
            z2.k_2 singleParamRequest = new SingleParamRequest(MessagingHelper.endpoint + MessagingHelper.strings[14] + sharedPreferences.getString(MessagingHelper.strings[22], MessagingHelper.strings[13]), new JSONObject(hashMap), new ConfigResponseHandler(context, splashCallback, loadCached, sharedPreferences, str), new LibraryRegistry(splashCallback, 10), loadCached);
            z2.l_2 cachedQueue = GameResultHandler.getQueue(context.getApplicationContext());
            singleParamRequest.s = new t4.l_2(30000, 0);
            cachedQueue.a(singleParamRequest);
        } else {
            splashCallback.onFailure(responseCode, details);
        }
    }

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

    public String postJson(URL url, byte[] bArr, m5.f_2 backoffHelper, boolean z) throws i5.j_2, IOException, JSONException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        try {
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setFixedLengthStreamingMode(bArr.length);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            d6.g_2 firebaseInstallationsApi = (d6.g_2) ((f6.a_2) this.executor).get();
            String str = null;
            if (firebaseInstallationsApi != null) {
                try {
                    str = (String) Tasks.await(((d6.e_2) firebaseInstallationsApi).b());
                } catch (Exception e) {
                    Log.w("", "Unable to get heartbeats!");
                }
            }
            if (str != null) {
                httpURLConnection.setRequestProperty("X-Firebase-Client", str);
            }
            httpURLConnection.setRequestProperty("X-Android-Package", ((Context) this.separator).getPackageName());
            httpURLConnection.setRequestProperty("X-Android-Cert", getPackageCertFingerprint());
            try (OutputStream outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream(), bArr.length)) {
                outputStream.write(bArr, 0, bArr.length);
            }
            int responseCode = httpURLConnection.getResponseCode();
            int code = responseCode;
            InputStream errorStream = (responseCode >= 200 && responseCode < 300) ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
            StringBuilder responseBody = new StringBuilder();
            try (BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"))) {
                while (true) {
                    String readLine = bufferedReader2.readLine();
                    String line = readLine;
                    if (readLine == null) {
                        break;
                    }
                    responseBody.append(line);
                }
            }
            String response = responseBody.toString();
            if (code < 200 || code >= 300) {
                z4.e_2 clock = backoffHelper.a;
                backoffHelper.b++;
                // 400 and 404 wait a day; other errors back off exponentially with jitter, capped at four hours.
                if (code == 400 || code == 404) {
                    backoffHelper.c = System.currentTimeMillis() + 86400000L;
                } else {
                    backoffHelper.c = Math.min((long) (1000.0d * Math.pow(2.0d, ((double) backoffHelper.b) * (1.0d + (Math.random() * 0.5d)))), 14400000L) + System.currentTimeMillis();
                }
                String string = new JSONObject(response).optString("error");
                JSONObject jSONObject = new JSONObject(string);
                throw new i5.j_2("Error returned from API. code: " + jSONObject.optInt("code") + " body: " + jSONObject.optString("message"));
            } else if (z) {
                backoffHelper.b = 0;
                backoffHelper.c = -1;
            }
            return response;
        } finally {
            httpURLConnection.disconnect();
        }
    }

    public TopicOperationQueue(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.kind = i;
        this.separator = obj;
        this.queue = obj2;
        this.prefs = obj3;
        this.key = obj4;
        this.executor = obj5;
    }

    public TopicOperationQueue(i5.h_2 componentContainer) {
        this.kind = 1;
        componentContainer.a();
        Context context = componentContainer.a;
        componentContainer.a();
        i5.l_2 options = componentContainer.c;
        m5.e_2 registeredComponent = (m5.e_2) componentContainer.b(m5.e_2.class);
        f6.a_2 provider = registeredComponent.b;
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(options);
        Preconditions.checkNotNull(provider);
        this.separator = context;
        this.key = options.a;
        this.queue = options.b;
        this.prefs = options.g;
        if (null == this.prefs) {
            throw new IllegalArgumentException("");
        }
        this.executor = provider;
    }

    public boolean offer(String str) {
        if (TextUtils.isEmpty(str) || str.contains((String) this.separator)) {
            return false;
        }
        synchronized (((ArrayDeque) this.queue)) {
            boolean add = ((ArrayDeque) this.queue).add(str);
            if (add) {
                ((ScheduledThreadPoolExecutor) this.executor).execute(new a5.e_2(this, 13));
            }
            return add;
        }
    }

    @Override
    public Object d(q2.h_2 registrar) {
        return FirebaseAuthRegistrar._lambda$getComponents$0((t5.p_2) this.separator, (t5.p_2) this.queue, (t5.p_2) this.prefs, (t5.p_2) this.key, (t5.p_2) this.executor, registrar);
    }

    @Override
    public Object get() {
        Executor executor = (Executor) ((b7.a_2) this.separator).get();
        q3.e_2 publisherProvider = (q3.e_2) ((b7.a_2) this.queue).get();
        v3.c_2 subscriberProvider = (v3.c_2) ((f2) this.prefs).get();
        w3.d_2 abtIntegrationHelperProvider = (w3.d_2) ((b7.a_2) this.key).get();
        x3.c_2 remoteConfigProvider = (x3.c_2) ((b7.a_2) this.executor).get();
        return new u3.a_2(executor, publisherProvider, subscriberProvider, abtIntegrationHelperProvider, remoteConfigProvider);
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
        this.separator = ",";
        this.executor = scheduledThreadPoolExecutor;
    }

    public boolean remove(Object obj) {
        boolean remove;
        synchronized (((ArrayDeque) this.queue)) {
            boolean remove2 = ((ArrayDeque) this.queue).remove(obj);
            if (remove2) {
                ((ScheduledThreadPoolExecutor) this.executor).execute(new a5.e_2(this, 13));
            }
            remove = remove2;
        }
        return remove;
    }

    public TopicOperationQueue(String str, String str2, String str3, List list) {
        this.kind = 3;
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
        this.executor = str + "-" + str2 + "-" + str3;
    }
}
