/*
 * Reports partner apps installed after a click. A package-added broadcast for a stored partner app
 * not yet marked installed starts PlaytimeTask. Checks are serialized through a static queue whose
 * head is the running check. A check reads partner rows that have a click uuid and installed = 0,
 * matches them against installed packages, and sends an app_installed event for each match. It
 * then uploads the installed app list. Every path either calls processNext or passes the context
 * and runner to AppSyncCallback.
 */
package app.playtime;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;


import io.privonor.sdk.internal.DatabaseContentProvider;

import app.sentry.EventSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PartnerAppReceiver extends BroadcastReceiver {
    /**
     * The head entry is the check in progress and stays queued until processNext removes it, so a
     * size above zero means a check is running.
     */
    public static final ConcurrentLinkedQueue<Pair<Context, UiThreadRunner>> pendingChecks =
            new ConcurrentLinkedQueue<>();

    public static void enqueueCheck(Context context) {
        Pair<Context, UiThreadRunner> pendingCheck = new Pair<>(context, null);
        // Adding and reading the size happen together, so of two callers on an empty queue one starts.
        synchronized (pendingChecks) {
            pendingChecks.add(pendingCheck);
            if (pendingChecks.size() > 1) {
                // already has one ongoing check; this check will be started when the ongoing is complete
                return;
            }
        }
        // Only the caller that found the queue empty runs the check, on its own thread and with no
        // UI runner.
        checkPartnerApps(context, null);
    }

    /**
     * Must be called once per finished check. It removes the head, which is the entry of the check
     * just run, and then starts the new head if there is one. On an empty queue, remove() throws
     * NoSuchElementException.
     */
    public static void processNext() {
        // remove completed
        pendingChecks.remove();
        if (pendingChecks.size() > 0) {
            //if there are more checks pending, start next one
            Pair<Context, UiThreadRunner> next = pendingChecks.peek();
            // Entries added by enqueueCheck carry a null runner, so queued checks run without one.
            checkPartnerApps(next.first, next.second);
        }
    }

    public static void checkPartnerApps(final Context context,
                                        UiThreadRunner uiThreadRunner) {
        // With a null context nothing can be queried, so the check ends at once but still posts
        // the runner and advances the queue.
        if (context == null) {
            if (uiThreadRunner != null) {
                uiThreadRunner.postToUiThread();
            }
            processNext();
            return;
        }

        Collection<PartnerApp> partnerApps;
        Cursor cr = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = DatabaseContentProvider.buildUri(context, "PartnerApp");
            cr = contentResolver.query(uri, null, "installed = 0 AND click_uuid IS NOT NULL AND click_uuid != ?", new String[]{""}, null);
            partnerApps = BackendUtils.getPartnerAppsFromCursor(cr).values();
        } catch (Exception e) {
            SdkLogger.logWarnException("Pokemon", e);
            // A failed query counts as an empty result, so the queue still advances.
            partnerApps = Collections.emptyList();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        if (partnerApps.isEmpty()) {
            if (uiThreadRunner != null) {
                uiThreadRunner.postToUiThread();
            }
            processNext();
            return;
        }

        Map<String, PartnerApp> appListMap = Collections.emptyMap();
        boolean anyPartnerAppInstalled = false;

        // Installed packages are collected once per check and used both for matching and for the
        // upload below.
        HashMap<String, AppListEntry> allApps = InstalledApps.collectInstalledApps(context);
        //check if newly installed apps are partner apps
        boolean isPartnerApp;
        for (PartnerApp partnerApp : partnerApps) {
            String packageName = partnerApp.packageName;
            String clickUuid = partnerApp.clickUuid;

            // A row counts only if its click uuid matches uuidPattern and its package is
            // installed. For example, an installed com.example.game whose click uuid fails the
            // pattern is skipped.
            isPartnerApp = (clickUuid != null && !clickUuid.isEmpty() && PatternUtil.uuidPattern.matcher(clickUuid).matches())
                    && allApps.containsKey(packageName);
            if (isPartnerApp) {
                SdkLogger.logPlain("Installed app " + packageName + ".");
                SdkLogger.logDebug("Playtime", packageName + " is partner app.");

                try {
                    Map<String, String> extras = new HashMap<>();
                    extras.put("AppID", packageName);
                    extras.put("ClickUUID", partnerApp.clickUuid);
                    extras.put("ViewUUID", partnerApp.viewUuid);

                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                        extras.put("InstalledAt", DeviceUtils.formatDate(packageInfo.firstInstallTime));
                        extras.put("AppUpdatedAt", DeviceUtils.formatDate(packageInfo.lastUpdateTime));
                    } catch (PackageManager.NameNotFoundException e) {
                        SdkLogger.logVerbose("Playtime", "Cannot get the first install and last update time of " + packageName + " because of Android 11 restrictions.");
                    }

                    AnalyticsEvent req = new AnalyticsEvent("app_installed", EventSource.SYSTEM, extras, new HashMap<String, Object>(), null);
                    ApiBackend backend = PlaytimeManager.getBackend();
                    new SdkBackend(backend).sendEvent(context, req);

                } catch (Exception e) {
                    SdkLogger.logWarnException("Pokemon", e);
                }
                // Set even when building or sending the event threw, so the app list is still
                // uploaded.
                anyPartnerAppInstalled = true;
            }
        }

        if (anyPartnerAppInstalled) {
            try {
                // processNext is not called on this path; the context and runner go to
                // AppSyncCallback instead.
                PlaytimeManager.getBackend().sendInstalledApps(context, allApps.values(), new AppSyncCallback(context, uiThreadRunner));
            } catch (Exception e) {
                if (uiThreadRunner != null) {
                    uiThreadRunner.postToUiThread();
                }
                // If starting the upload throws, the check ends here, just as when no app matched.
                processNext();
            }
        } else {
            if (uiThreadRunner != null) {
                uiThreadRunner.postToUiThread();
            }
            processNext();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    Uri data = intent.getData();
                    if (data == null) {
                        return;
                    }
                    String packageName = data.getSchemeSpecificPart();
                    SdkLogger.logDebug("Playtime", "Package " + packageName + " installed. Checking if partner app...");
                    PartnerApp partnerApp = BackendUtils.getPartnerApp(context, packageName);
                    // Only packages with a stored partner row not yet marked installed start a
                    // check; other installs are ignored.
                    if (partnerApp != null && !partnerApp.installed) {
                        //newly installed apps sync
                        try {
                            new PlaytimeTask("cnia", 2).execute(new Context[]{context});
                        } catch (Exception e) {
                            SdkLogger.logWarnWithCause("Playtime", "Exception while starting async task to check installed apps.", e);
                        }

                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            SdkLogger.logWarnException("Pokemon", e);
        }
    }
}
