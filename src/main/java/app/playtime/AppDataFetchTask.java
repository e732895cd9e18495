/*
 * Runs one of two background jobs chosen by the constructor: mode 0 downloads an icon for each
 * package in a package-to-URL map and stores all the images in one batch, while any other mode
 * asks the backend for offerwall data and then for installed-app data. The constructor sets both
 * mode and the payload in data, and doInBackground casts data back according to mode. Errors are
 * caught and logged, and doInBackground always returns null.
 */
package app.playtime;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class AppDataFetchTask extends BackgroundTask {
    // 0: download and save icons, otherwise: request data for previously installed apps
    public final int mode;
    public final Object data;

    /**
     * Sets up the data-request job (mode 1) with the store as its payload.
     */
    public AppDataFetchTask(PreferenceStore preferenceStore) {
        super("gpia");
        this.mode = 1;
        this.data = preferenceStore;
    }

    /**
     * Sets up the icon job. The map must not be null, or the keySet call throws inside the try and
     * the whole job is logged and dropped.
     */
    public AppDataFetchTask(HashMap<String, String> imageUrlsByPackageNameMap) {
        super("get-and-save-icons");
        this.mode = 0;
        this.data = imageUrlsByPackageNameMap;
    }

    @Override
    public final Object doInBackground(final Context context) {
        switch (this.mode) {
            case 0:
                HashMap<String, String> imageUrlsByPackageNameMap = (HashMap<String, String>) this.data;
                final HashMap iconBitmapsMap = new HashMap<>();
                try {
                    for (final String currentPackageName : imageUrlsByPackageNameMap.keySet()) {
                        final String currentUrl = (String) imageUrlsByPackageNameMap.get(currentPackageName);
                        // Skips null, empty and whitespace-only URLs; for example, "  " trims to
                        // empty.
                        if (!(currentUrl == null || currentUrl.trim().isEmpty())) {

                            // The fetch blocks this background task; a failed one reports to the
                            // handler and gives null.
                            byte[] image = PlaytimeManager.getBackend().fetchImage(context, currentUrl, new CallbackHandler(context, iconBitmapsMap, currentPackageName, 1));
                            if (image != null) {
                                // A fetch that returns null adds no entry, so only images that
                                // downloaded are stored.
                                iconBitmapsMap.put(currentPackageName, image);
                            }
                        }
                    }
                    // Runs once, after every usable URL has been fetched; an exception
                    // earlier in the loop skips it and the remaining packages.
                    BackendUtils.insertPartnerAppIcons(context, iconBitmapsMap);
                } catch (Exception ex) {
                    Log.w("Pokemon", ex);
                }
                return null;
            default:
                try {
                    // Keeps the catch clause for PlaytimeSdkException valid
                    if (false) {
                        throw (PlaytimeSdkException) null;
                    }
                    // The requests run in this order; an exception from the first one skips the
                    // second.
                    PlaytimeManager.getBackend().requestOfferwallData(context, new ApiResponseHandler(context, context, 2));
                    PlaytimeManager.getBackend().requestInstalledAppsData(context, new CallbackHandler(this, context, context, 2));
                } catch (final PlaytimeSdkException pce) {
                    SdkLogger.logWarnWithCause(DeviceUtils.TAG,
                            "PlaytimeClientException while retrieving data" +
                                    " for previously installed apps", pce);
                } catch (final Exception e) {
                    SdkLogger.logErrorThrowable(DeviceUtils.TAG,
                            "Exception while retrieving data" +
                                    " for previously installed apps", e);
                }
                // Logged whether or not either request threw.
                SdkLogger.logDebug(DeviceUtils.TAG,
                        "Requested data for previously installed apps");
                return null;
        }
    }
}
