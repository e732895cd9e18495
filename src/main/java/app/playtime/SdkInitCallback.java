/*
 * Processes the backend's SDK init reply. A successful reply is applied through
 * ApiBackend.handleInitResponse, and then one JS bundle source is chosen: the hosted URL when
 * enabled, else a download of each listed bundle, else just a warning. Last, packages removed from
 * the device list are deleted from the AppList table and added ones are inserted. A 406 error body
 * is applied as an init reply before normal error handling.
 */
package app.playtime;

import android.content.Context;

import app.sentry.EventSource;
import app.sentry.HttpError;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.internal.DatabaseContentProvider;

import java.util.Collection;

import org.json.JSONObject;

/**
 * Handles the SDK init response: it picks the JS bundle source, then syncs the removed and added
 * apps held in appListChanges.
 */
public final class SdkInitCallback extends SdkBackend {
    public final ApiBackend backend;
    public final Context context;
    public final PlaytimeOptions options;
    public final AppListChanges appListChanges;

    /**
     * ctx goes to the parent SdkBackend; context is kept for the preferences, events and database
     * work here.
     */
    public SdkInitCallback(
        ApiBackend backend,
        Context ctx,
        Context context,
        PlaytimeOptions options,
        AppListChanges appListChanges
    ) {
        super(ctx);
        this.backend = backend;
        this.context = context;
        this.options = options;
        this.appListChanges = appListChanges;
    }

    @Override
    public final void logObject(JSONObject obj) throws HttpException {
        InitResponse converted = new InitResponse(obj);
        // Success passes 1 and false, while the 406 error path passes 2 and true.
        ApiBackend.handleInitResponse(backend, context, converted, 1, false, options.getWrapper());

        Boolean config_UseHostedBundle = (Boolean) backend.prefs.getTypedValue(
            "config_UseHostedBundle",
            Boolean.class,
            Boolean.FALSE
        );


        // The hosted bundle wins only when the reply has a non-empty URL and
        // config_UseHostedBundle is true. The URL is then stored in preferences and a
        // used_hosted_bundle event is sent.
        if (!converted.hostedBundleUrl.isEmpty() && config_UseHostedBundle) {
            backend.prefs.putValue(converted.hostedBundleUrl, "al");
            AnalyticsEvent request = new AnalyticsEvent("used_hosted_bundle", EventSource.PUBLISHER);
            new SdkBackend(ApiBackend.instance).sendEvent(context, request);
        } else if (converted.downloadBundles && !converted.bundles.isEmpty()) {
            for (BundleInfo bundle : converted.bundles) {
                if (!bundle.bundleUrl.isEmpty()) {
                    // Each bundle with a URL is downloaded in turn. The first failure throws
                    // HttpException code 822, which skips later bundles and the app list sync
                    // below.
                    try {
                        backend.downloadJsBundle(context, bundle.bundleUrl, bundle.bundleVersion, bundle.bundleCheckSum);
                        AnalyticsEvent request = new AnalyticsEvent("used_downloaded_bundle", EventSource.PUBLISHER);
                        new SdkBackend(ApiBackend.instance).sendEvent(context, request);
                    } catch (Exception e) {
                        SdkLogger.logWarnWithCause("PrivonorBackend", "Exception while downloading JS Bundle", e);

                        throw new HttpException(
                            822,
                            "Exception while downloading JS Bundle",
                            e
                        );
                    }
                }
            }
        } else {
            // With no bundle source the method only logs, and the app list sync still runs.
            SdkLogger.logWarning("PrivonorBackend", "No bundles in SDK init response");
        }

        AppListChanges changes = this.appListChanges;
        if (!changes.removedApps.isEmpty()) {
            Collection<String> removedPackages = changes.removedApps.keySet();
            if (removedPackages != null && !removedPackages.isEmpty()) {
                int size = removedPackages.size();
                try {
                    String[] selectionArgs = new String[size];
                    int i = 0;
                    // Builds one placeholder per package, so three packages give (?,?,?). i is
                    // advanced before the check, which keeps a comma off the last one.
                    StringBuilder sb = new StringBuilder();
                    sb.append("(");
                    for (String packageName : removedPackages) {
                        selectionArgs[i++] = packageName;
                        sb.append("?");
                        if (i < size) {
                            sb.append(",");
                        }
                    }
                    sb.append(")");
                    // Removed packages are deleted through bound arguments. A failure is logged,
                    // and the added apps are still inserted.
                    this.context.getContentResolver().delete(DatabaseContentProvider.buildUri(this.context, "AppList"), "package_name IN " + sb.toString(), selectionArgs);
                } catch (Exception e) {
                    SdkLogger.logWarnException("Pokemon", e);
                }
            }
        }

        if (!changes.addedApps.isEmpty()) {
            BackendUtils.insertAppList(this.context, changes.addedApps.values());
        }
    }

    @Override
    public final void handleError(HttpError error) throws HttpException {
        // A 406 body is parsed and applied like an init reply, and a parse failure is only logged;
        // super.handleError runs in every case.
        if (error.code == 406) {
            try {
                JSONObject jsonResponse = new JSONObject(error.body);
                InitResponse response = new InitResponse(jsonResponse);
                ApiBackend.handleInitResponse(backend, context, response, 2, true, options.getWrapper());
            } catch (Exception e) {
                SdkLogger.logWarnWithCause("PrivonorBackend", "Exception while handling init response", e);
            }
        }
        super.handleError(error);
    }
}
