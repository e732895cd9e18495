/*
 * Exercises the SDK's SQLite tables through BackendUtils and, for update, delete and query,
 * directly through the ContentResolver with URIs from DatabaseContentProvider.buildUri(app,
 * table). Each test writes rows for its own package names, so its assertions read only what that
 * test stored. The cases cover replace-on-insert for partner apps and partial updates that keep
 * other columns. They also cover cumulative reward-level arithmetic and trimming, activity-log
 * upserts, app-list parsing from a cursor, stored icons, and rejection of unknown paths.
 */
package app.playtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

import io.privonor.sdk.internal.DatabaseContentProvider;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's tables behind DatabaseContentProvider, through BackendUtils as the SDK uses them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseContentProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void partnerAppsAreInsertedReplacedAndUpdated() {
        PartnerApp partner = new PartnerApp();
        partner.packageName = "com.db.partner";
        partner.appName = "First";
        BackendUtils.insertPartnerApps(app, Collections.singletonList(partner));
        partner.appName = "Second";
        partner.installed = true;
        // The second insert for the same package replaces the first row rather than adding one, so
        // the lookup returns "Second".
        BackendUtils.insertPartnerApps(app, Collections.singletonList(partner));
        assertEquals("Second", BackendUtils.getPartnerApp(app, "com.db.partner").appName);

        // The update sets only usage. installed from the second insert survives, and campaignType,
        // never set, reads back as "offerwall".
        ContentValues values = new ContentValues();
        values.put("usage", 90L);
        assertEquals(1, app.getContentResolver().update(DatabaseContentProvider.buildUri(app, "PartnerApp"), values,
                "package_name = ?", new String[]{"com.db.partner"}));
        PartnerApp stored = BackendUtils.getAllPartnerApps(app).get("com.db.partner");
        assertEquals(90L, stored.usage);
        assertTrue(stored.installed);
        assertEquals("offerwall", stored.campaignType);
    }

    @Test
    public void rewardLevelsAreSummedAndTrimmed() {
        // Cumulative seconds run 60, 180, 480 over levels 1 to 3. sumRewardSeconds(2) adds levels
        // up to 2: 60 + 120 = 180. sumRewardValueBetween(1, 3) adds the levels above 1 through 3:
        // 20 + 30 = 50. At 200 seconds level 2 (180) is reached but not level 3 (480), and 59
        // seconds reaches no level, so the result is null.
        BackendUtils.insertRewardLevels(app, Arrays.asList(level(1, 60, 10), level(2, 120, 20), level(3, 300, 30)));
        assertEquals(180L, BackendUtils.sumRewardSeconds(app, 2, "com.db.rewards"));
        assertEquals(50L, BackendUtils.sumRewardValueBetween(app, 1, 3, "com.db.rewards"));
        assertEquals(2, BackendUtils.getRewardLevelForCumulativeSeconds(app, "com.db.rewards", 200).level);
        assertNull(BackendUtils.getRewardLevelForCumulativeSeconds(app, "com.db.rewards", 59));

        // Deleting levels above 1 leaves level 1 as the highest remaining row.
        BackendUtils.deleteRewardLevelsAbove(app, 1, "com.db.rewards");
        assertEquals(1, BackendUtils.getMaxRewardLevel(app, "com.db.rewards").level);
    }

    @Test
    public void activityLogsAppListAndIconsAreStored() throws Exception {
        AppActivityLog log = new AppActivityLog();
        log.packageName = "com.db.logs";
        log.start = 1000L;
        log.stop = 2000L;
        BackendUtils.insertAppActivityLogEntry(app, log);
        // The same package and start update the row.
        log.stop = 5000L;
        BackendUtils.insertAppActivityLogEntry(app, log);
        assertEquals(5000L, BackendUtils.getPendingAppActivityLogs(app, "com.db.logs").first().stop);
        BackendUtils.clearAppActivityLogs(app);
        assertTrue(BackendUtils.getPendingAppActivityLogs(app, "com.db.logs").isEmpty());

        AppListEntry entry = new AppListEntry();
        entry.packageName = "com.db.installed";
        entry.secondsSum = 42L;
        BackendUtils.insertAppList(app, Collections.singletonList(entry));
        // A null projection returns all columns, which parseAppListEntries turns into a map keyed
        // by package name.
        try (android.database.Cursor cursor = app.getContentResolver().query(DatabaseContentProvider.buildUri(app, "AppList"), null, null, null, null)) {
            assertEquals(42L, BackendUtils.parseAppListEntries(cursor).get("com.db.installed").secondsSum);
        }

        // A real 4x4 PNG is stored so getPackageIcon has decodable bytes for a package that is not
        // installed.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HashMap<String, byte[]> icons = new HashMap<>();
        icons.put("com.db.notinstalled", png.toByteArray());
        BackendUtils.insertPartnerAppIcons(app, (HashMap) icons);
        assertNotNull(BackendUtils.getPackageIcon(app, "com.db.notinstalled"));
    }

    @Test
    public void deleteWorksOnTheTableInThePathAndOtherPathsAreRejected() {
        Uri uri = DatabaseContentProvider.buildUri(app, "PartnerApp");
        PartnerApp partner = new PartnerApp();
        partner.packageName = "com.db.deleted";
        BackendUtils.insertPartnerApps(app, Collections.singletonList(partner));
        assertEquals(1, app.getContentResolver().delete(uri, "package_name = ?", new String[]{"com.db.deleted"}));
        assertNull(BackendUtils.getPartnerApp(app, "com.db.deleted"));
        // An extra path segment after the table name is not a known route, so the provider throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> app.getContentResolver().query(uri.buildUpon().appendPath("x").build(), null, null, null, null));
    }

    /**
     * Every level belongs to "com.db.rewards" in "coins", so the sums above see exactly the three
     * rows inserted there.
     */
    private static RewardConfig level(int level, long seconds, long value) {
        RewardConfig config = new RewardConfig();
        config.level = level;
        config.packageName = "com.db.rewards";
        config.seconds = seconds;
        config.value = value;
        config.currency = "coins";
        return config;
    }
}
