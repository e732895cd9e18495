/*
 * Opens one process-wide SQLite database at version 1 and creates its five tables the first time
 * it is opened. getInstance hands every caller the same helper, built from the application context
 * so that no Activity is held by the static field. PartnerApp, AppList and PartnerAppIcon rows are
 * unique per package, RewardLevel per package and level, and AppActivityLog per package and start
 * time.
 */
package app.playtime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database behind DatabaseContentProvider. The UNIQUE keys are the ones the
 * provider's insert_* calls update by when an insert is ignored.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "privonor.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PartnerApp (package_name TEXT UNIQUE, install_clicked INTEGER, installed INTEGER, click_uuid TEXT, view_uuid TEXT, creative_set_uuid TEXT, targeting_group_uuid TEXT, click_url TEXT, view_url TEXT, campaign_uuid TEXT, usage INTEGER, last_reward_time INTEGER, app_name TEXT, installed_at INTEGER, post_install_reward_coins INTEGER, hide_engagement_notif INTEGER, campaign_type TEXT)");
        db.execSQL("CREATE TABLE RewardLevel (level INTEGER, package_name TEXT, seconds INTEGER, value INTEGER, currency TEXT, UNIQUE (package_name, level))");
        db.execSQL("CREATE TABLE AppList (package_name TEXT UNIQUE, installed_at INTEGER, flags INTEGER, seconds_sum INTEGER)");
        db.execSQL("CREATE TABLE AppActivityLog (package_name TEXT, start INTEGER, stop INTEGER, is_partner_app INTEGER, is_sending INTEGER, transaction_id TEXT, updated_at INTEGER, UNIQUE (package_name, start))");
        db.execSQL("CREATE TABLE PartnerAppIcon (package_name TEXT UNIQUE, image_data BLOB)");
    }

    /**
     * While the version passed to the constructor stays 1, this is never called, so a change to
     * onCreate reaches only databases created after it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
