/*
 * Shared helpers for the SDK job tests. setUp resets the SDK, empties five provider tables and the
 * pending partner-app checks, and points the SDK log at a new temp file. The other helpers store a
 * partner app, add launchable packages or a store to the shadow package manager, read package
 * names back from a table, read the log, and poll for a value produced off the main thread. setUp
 * has to come first, because log() reads the file it creates.
 */
package app.playtime;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import io.privonor.sdk.internal.DatabaseContentProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/** Set-up of the SDK job tests: the SDK's process-wide state and its database start empty in every test. */
final class PlaytimeTestSupport {
    static final String PARTNER = "com.partner.app";

    static Context setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SdkTestSupport.resetSdk();
        // resetSdk must run before this loop because it registers the DatabaseContentProvider
        // these URIs reach. A delete with a null selection removes every row of each table.
        for (String table : new String[]{"PartnerApp", "RewardLevel", "AppList", "AppActivityLog", "PartnerAppIcon"}) {
            ctx.getContentResolver().delete(DatabaseContentProvider.buildUri(ctx, table), null, null);
        }
        PartnerAppReceiver.pendingChecks.clear();
        // Each setUp call creates a new file, so log() only sees lines written during the current
        // test.
        SdkLogger.logFile = File.createTempFile("pt_log", ".txt");
        return ctx;
    }

    static String log() throws Exception {
        return new String(Files.readAllBytes(SdkLogger.logFile.toPath()));
    }

    /**
     * Same as the four-argument form, with no usage counted yet.
     */
    static PartnerApp partnerApp(Context ctx, boolean installed, String clickUuid) {
        return partnerApp(ctx, installed, clickUuid, 0);
    }

    /** Stores the partner app with the usage (ms) the backend has already counted. */
    static PartnerApp partnerApp(Context ctx, boolean installed, String clickUuid, long usage) {
        PartnerApp app = new PartnerApp();
        app.packageName = PARTNER;
        app.appName = "Partner";
        app.installed = installed;
        app.clickUuid = clickUuid;
        app.campaignType = "offerwall";
        app.usage = usage;
        // The app is written when this line runs, so field changes made to the returned object
        // later reach the database only if it is inserted again.
        BackendUtils.insertPartnerApps(ctx, Collections.singletonList(app));
        return app;
    }

    /** Installs a package with a launcher activity. */
    static void installPackage(Context ctx, String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        // The MAIN/LAUNCHER filter on a made-up .Main activity is what makes the package
        // launchable; an installed package alone has no launcher entry.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** A store app that opens market: links. */
    static void installStore(Context ctx) throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the market scheme is registered, so only market: links resolve to this activity.
        filter.addDataScheme("market");
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    static Set<String> packages(Context ctx, String table) {
        Set<String> names = new HashSet<>();
        // try-with-resources closes the cursor, and the result is a set, so a name stored twice
        // comes back once.
        try (Cursor cursor = ctx.getContentResolver().query(DatabaseContentProvider.buildUri(ctx, table), null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
            }
        }
        return names;
    }

    /** Runs the main looper, and its clock, until the value shows up from a background thread. */
    static <T> T await(Supplier<T> value) throws Exception {
        // There are at most 500 rounds, each moving the looper clock 100 ms and sleeping 40 ms of
        // real time. That is about 20 s of real waiting, or 50 s of looper time, before the
        // timeout.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.get();
            // Null means not ready yet, so suppliers must return null rather than false to keep
            // the wait going.
            if (result != null) {
                return result;
            }
            Thread.sleep(40);
        }
        throw new AssertionError("timed out");
    }
}
