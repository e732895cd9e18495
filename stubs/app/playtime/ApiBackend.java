package app.playtime;

import android.content.Context;
import android.content.Intent;

import app.sentry.BackendSetupInfo;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.internal.PrivonorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's ad-backend client, which would call the offerwall server. startPlaytime
 * keeps what a finished init leaves on the device (user UUID, external user id, SDK version) and
 * delivers the smallest offerwall bundle, a single index.html; the other calls are only logged
 * and get no reply, except the partner-app sync, which is answered with an empty object.
 */
public final class ApiBackend {
    public static ApiBackend instance;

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

    public void startPlaytime(Context context, PlaytimeOptions options, boolean fullAppList) {
        Logger2.logInfo("PrivonorBackend", "startPlaytime for " + info);
        if (prefs.getValue("f", String.class, null) == null) {
            prefs.putValue(UUID.randomUUID().toString(), "f");
        }
        prefs.putValue(options.userId, "g");
        prefs.putValue(Playtime.getVersion(), "bd");
        if ((Integer) prefs.getValue("n", Integer.class, -1) != 1) {
            downloadJsBundle(context, "ow.zip", 1, null);
        }
    }

    public static void handleInitResponse(ApiBackend backend, Context context, InitResponse response, int source, boolean notAvailable, String wrapper) {
        Logger2.logDebug("PrivonorBackend", "init response from source " + source);
    }

    /** Writes the bundle zip as a download would, reports the progress and installs it. */
    public void downloadJsBundle(Context context, String url, int version, String checksum) {
        File zip = new File(BackendUtils.getBundleDirectory(context), "ow.zip");
        zip.getParentFile().mkdirs();
        byte[] page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Offerwall</title></head><body><h1>Offerwall</h1></body></html>"
                .getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(page);
        } catch (IOException e) {
            throw new HttpException(809, e);
        }
        context.sendBroadcast(new Intent(PrivonorActivity.ACTION_BUNDLE_PROGRESS).setPackage(context.getPackageName())
                .putExtra("total", page.length).putExtra("progress", page.length));
        try {
            BackendUtils.installBundle(context, version, BackendUtils.bytesToHex(BackendUtils.computeFileSha256(zip)));
        } catch (NoSuchAlgorithmException e) {
            throw new HttpException(808, e);
        }
    }

    public void checkPreconditions(Context context) throws PlaytimeSdkException {
        if (sdkHash == null) {
            throw new PlaytimeSdkException("SDK hash missing");
        }
    }

    public void postJson(Context context, String url, JSONObject body, Map headers, boolean get, boolean retry, SdkBackend callback) {
        Logger2.logDebug("PrivonorBackend", "POST " + url + " " + body);
    }

    public void sendEvent(Context context, AnalyticsEvent event) {
        Logger2.logDebug("PrivonorBackend", "event " + event);
    }

    public void sendInstalledApps(Context context, Collection<InstalledAppRecord2> apps, AppSyncCallback callback) {
        new AppSyncRequest(context, callback, context, apps).logObject(new JSONObject());
    }

    public void sendUsageHistory(Context context) {
        Logger2.logDebug("PrivonorBackend", "sendUsageHistory");
    }

    public void fetchEngagementSuppression(Context context) {
        Logger2.logDebug("PrivonorBackend", "fetchEngagementSuppression");
    }

    public void fetchPirRewards(Context context) {
        Logger2.logDebug("PrivonorBackend", "fetchPirRewards");
    }

    public byte[] fetchImage(Context context, String url, SdkBackend callback) {
        Logger2.logDebug("PrivonorBackend", "fetchImage " + url);
        return null;
    }

    public void requestOfferwallData(Context context, SdkBackend callback) {
        Logger2.logDebug("PrivonorBackend", "requestOfferwallData");
    }

    public void requestInstalledAppsData(Context context, SdkBackend callback) {
        Logger2.logDebug("PrivonorBackend", "requestInstalledAppsData");
    }
}
