package app.playtime;

import android.content.Context;
import android.content.Intent;

import app.sentry.BackendSetupInfo;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.internal.PrivonorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's ad-backend client, which would call the offerwall server. startPlaytime
 * keeps what a finished init leaves on the device (user UUID, external user id, SDK version) and
 * answers with an init reply naming the smallest offerwall bundle, a single index.html, which
 * downloadJsBundle serves. Calls with a reply handler get an empty object through it; events,
 * the usage history and icons are only logged. A user in unservedUsers (none unless a test adds
 * one) gets HTTP 406 at start-up, as the server answers a user it does not serve.
 */
public final class ApiBackend {
    public static ApiBackend instance;
    static final String BUNDLE_URL = BackendUtils.buildUrl("/bundle/ow.zip");
    /** The bundle this stand-in serves: a zip holding one index.html, built once. */
    static final byte[] BUNDLE = bundle();
    public static final Set<String> unservedUsers = new HashSet<>();

    public final PreferenceStore prefs;
    public final BackendSetupInfo info;
    public String sdkHash;
    public String advertisingId;

    public ApiBackend(PreferenceStore prefs, BackendSetupInfo info) {
        this.prefs = prefs;
        this.info = info;
        this.sdkHash = (String) prefs.getValue("h", String.class, null);
        this.advertisingId = (String) prefs.getValue("c", String.class, null);
    }

    /**
     * Keeps what init leaves on the device, then answers with the init reply that names the one
     * bundle this stand-in serves; SdkInitCallback downloads it and syncs the app list.
     */
    public void startPlaytime(Context context, PlaytimeOptions options, boolean fullAppList) {
        SdkLogger.logInfo("PrivonorBackend", "startPlaytime for " + info);
        if (unservedUsers.contains(options.userId)) {
            throw new HttpException(406, "Not Acceptable");
        }
        if (prefs.getValue("f", String.class, null) == null) {
            prefs.putValue(UUID.randomUUID().toString(), "f");
        }
        prefs.putValue(options.userId, "g");
        prefs.putValue(Playtime.getVersion(), "bd");
        JSONObject reply;
        try {
            JSONObject bundle = new JSONObject().put("BundleURL", BUNDLE_URL).put("BundleVersion", 1)
                    .put("BundleCheckSum", BackendUtils.bytesToHex(MessageDigest.getInstance("SHA-256").digest(BUNDLE)));
            reply = new JSONObject().put("DownloadBundles", true).put("Bundles", new JSONArray().put(bundle));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new HttpException(805, e);
        }
        new SdkInitCallback(this, context, context, options, new AppListChanges(context)).logObject(reply);
    }

    /** Applies the init reply: its settings become the "config_" preferences. */
    public static void handleInitResponse(ApiBackend backend, Context context, InitResponse response, int source, boolean notAvailable, String wrapper) {
        SdkLogger.logDebug("PrivonorBackend", "init response from source " + source + (notAvailable ? ", not available" : ""));
        response.saveConfig(backend.prefs);
    }

    private static byte[] bundle() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Offerwall</title></head><body><h1>Offerwall</h1></body></html>"
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new HttpException(809, e);
        }
        return bytes.toByteArray();
    }

    /** Writes the served bundle as a download would, reports the progress and installs it if its checksum matches. */
    public void downloadJsBundle(Context context, String url, int version, String checksum) {
        if (!BUNDLE_URL.equals(url)) {
            throw new HttpException(404, "Not Found");
        }
        File zip = new File(BackendUtils.getBundleDirectory(context), "ow.zip");
        zip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(BUNDLE);
        } catch (IOException e) {
            throw new HttpException(809, e);
        }
        context.sendBroadcast(new Intent(PrivonorActivity.ACTION_BUNDLE_PROGRESS).setPackage(context.getPackageName())
                .putExtra("total", BUNDLE.length).putExtra("progress", BUNDLE.length));
        BackendUtils.installBundle(context, version, checksum);
    }

    public void checkPreconditions(Context context) throws PlaytimeSdkException {
        if (sdkHash == null) {
            throw new PlaytimeSdkException("SDK hash missing");
        }
    }

    public void postJson(Context context, String url, JSONObject body, Map headers, boolean get, boolean retry, SdkBackend callback) {
        SdkLogger.logDebug("PrivonorBackend", "POST " + url + " " + body);
        callback.logObject(new JSONObject());
    }

    public void sendEvent(Context context, AnalyticsEvent event) {
        SdkLogger.logDebug("PrivonorBackend", "event " + event);
    }

    public void sendInstalledApps(Context context, Collection<AppListEntry> apps, AppSyncCallback callback) {
        new AppSyncRequest(context, callback, context, apps).logObject(new JSONObject());
    }

    public void sendUsageHistory(Context context) {
        SdkLogger.logDebug("PrivonorBackend", "sendUsageHistory");
    }

    public void fetchEngagementSuppression(Context context) {
        SdkLogger.logDebug("PrivonorBackend", "fetchEngagementSuppression");
        new ApiResponseHandler(context, context, 0).logObject(new JSONObject());
    }

    public void fetchPirRewards(Context context) {
        SdkLogger.logDebug("PrivonorBackend", "fetchPirRewards");
        new CallbackHandler(this, context, context, 0).logObject(new JSONObject());
    }

    public byte[] fetchImage(Context context, String url, SdkBackend callback) {
        SdkLogger.logDebug("PrivonorBackend", "fetchImage " + url);
        return null;
    }

    public void requestOfferwallData(Context context, SdkBackend callback) {
        SdkLogger.logDebug("PrivonorBackend", "requestOfferwallData");
        callback.logObject(new JSONObject());
    }

    public void requestInstalledAppsData(Context context, SdkBackend callback) {
        SdkLogger.logDebug("PrivonorBackend", "requestInstalledAppsData");
        callback.logObject(new JSONObject());
    }
}
