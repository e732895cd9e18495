/*
 * Exposes the SDK's SQLite database to other processes through a content provider whose authority
 * is the host package name plus a fixed suffix. Query, update and delete take the table name from
 * the single path segment of a URI matching the pattern registered in onCreate. Bulk writes go
 * through call instead, where the method name picks a column layout and the Bundle carries a count
 * plus numbered sub-bundles. Entry points check for a context, run one-time initialization and,
 * apart from getType and insert, record the request in a five-entry history before touching the
 * database.
 */
package io.privonor.sdk.internal;

import app.playtime.ErrorReport;
import app.playtime.DatabaseHelper;
import app.playtime.DeviceUtils;
import app.playtime.SdkLogger;
import app.playtime.PlaytimeManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DatabaseContentProvider extends ContentProvider {
   /**
    * The list is synchronized, and logRecent is also synchronized on the class, so the size check
    * and the rotate-and-set steps run without interleaving.
    */
   public static final List recentLogs = Collections.synchronizedList(new ArrayList());
   public static boolean uriMatcherInitialized;
   public static UriMatcher uriMatcher;

   public static Uri buildUri(Context context, String path) {
      return Uri.parse(new StringBuilder("content://").append(context.getPackageName()).append(".io.privonor.sdk.contentprovider.database.AUTHORITY").toString()).buildUpon().appendPath(path).build();
   }

   /**
    * Every entry point calls this, and the static flag turns the calls after the first into
    * no-ops.
    */
   public static void ensureInitialized() {
      if(!uriMatcherInitialized) {
         ErrorReport.initialize();
         uriMatcherInitialized = true;
      }

   }

   // Keeps the five most recent provider operations, newest first.
   public static synchronized void logRecent(String operation, Uri uri, String[] args, String selection, String[] selectionArgs, String sortOrder) {
      try {
         DateTimeFormatter formatter = DeviceUtils.isoFormatter;
         // Produces entries such as "millis | QUERY | uri | [cols] | sel | [args] | order"; a null
         // array prints as "null".
         StringBuilder builder = (new StringBuilder()).append(System.currentTimeMillis()).append(" | ").append(operation).append(" | ").append(uri).append(" | ");
         String text = Arrays.toString(args);
         builder = builder.append(text).append(" | ").append(selection).append(" | ");
         text = Arrays.toString(selectionArgs);
         builder = builder.append(text).append(" | ").append(sortOrder);
         String entry = builder.toString();
         List logs = recentLogs;
         // Once five entries exist, rotate(1) moves the oldest to index 0 and set overwrites it.
         // Example: [e,d,c,b,a] becomes [a,e,d,c,b], then [f,e,d,c,b].
         if(logs.size() == 5) {
            Collections.rotate(logs, 1);
            logs.set(0, entry);
            return;
         }

         logs.add(0, entry);
      } catch (Exception e) {
         // Logging failures are swallowed here, so the history can never break the provider
         // operation that called it.
         SdkLogger.logWarnException("Pokemon", e);
      }

   }

   @Override
   public final Bundle call(String method, String table, Bundle extras) {
      Context context = this.getContext();
      if(context == null) {
         throw new NullPointerException("context is null");
      } else {
         ensureInitialized();
         // extras is read before the try, so a null Bundle throws a NullPointerException to the
         // caller instead of being logged and turned into null.
         String extrasText = extras.toString();
         logRecent("CALL", (Uri)null, new String[]{method, table, extrasText}, (String)null, (String[])null, (String)null);
         SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();

         try {
            // The method name first maps to a code and then to a branch. An unknown name gets -1,
            // reaches default and writes nothing. call returns null in every case.
            byte operation;
            switch(method) {
            case "insert_partner_app":
               operation = 1;
               break;
            case "insert_app_list_entry":
               operation = 3;
               break;
            case "insert_app_launch_activity_entry":
               operation = 5;
               break;
            case "insert_app_activity_log_entry":
               operation = 0;
               break;
            case "insert_partner_app_icon":
               operation = 4;
               break;
            case "insert_reward_level":
               operation = 2;
               break;
            default:
               operation = -1;
            }

            switch(operation) {
            case 0:
               database.beginTransaction();

               try {
                  // Entries are read from keys "0" to "count-1". A missing count reads as 0, so
                  // nothing is written, and absent indexes are skipped.
                  int count = extras.getInt("count");

                  for(int index = 0; index < count; ++index) {
                     Bundle entry = extras.getBundle(String.valueOf(index));
                     if(entry != null) {
                        ContentValues values = new ContentValues();
                        values.put("package_name", entry.getString("package_name"));
                        values.put("start", Long.valueOf(entry.getLong("start")));
                        values.put("stop", Long.valueOf(entry.getLong("stop")));
                        values.put("is_partner_app", Boolean.valueOf(entry.getBoolean("is_partner_app")));
                        values.put("is_sending", Boolean.valueOf(entry.getBoolean("is_sending")));
                        values.put("transaction_id", entry.getString("transaction_id"));
                        values.put("updated_at", Long.valueOf(entry.getLong("updated_at")));
                        // Conflict algorithm 4 is SQLiteDatabase.CONFLICT_IGNORE, so a row that
                        // clashes with an existing one returns -1 and is then updated in place.
                        // Here the row is matched on package_name plus start, with start appended
                        // as a number.
                        if(database.insertWithOnConflict(table, (String)null, values, 4) == -1L) {
                           database.update(table, values, "package_name = ? AND start = " + entry.getLong("start"), new String[]{entry.getString("package_name")});
                        }
                     }
                  }

                  database.setTransactionSuccessful();
                  // The break leaves the switch through finally, so endTransaction commits here.
                  // If an entry throws first, setTransactionSuccessful is skipped, the whole batch
                  // rolls back and the outer catch logs it.
                  break;
               } finally {
                  database.endTransaction();
               }
            case 1:
               database.beginTransaction();

               try {
                  int count = extras.getInt("count");

                  for(int index = 0; index < count; ++index) {
                     Bundle entry = extras.getBundle(String.valueOf(index));
                     if(entry != null) {
                        ContentValues values = new ContentValues(14);
                        values.put("package_name", entry.getString("package_name"));
                        values.put("install_clicked", Long.valueOf(entry.getLong("install_clicked")));
                        values.put("installed", Boolean.valueOf(entry.getBoolean("installed")));
                        values.put("click_uuid", entry.getString("click_uuid"));
                        values.put("view_uuid", entry.getString("view_uuid"));
                        values.put("creative_set_uuid", entry.getString("creative_set_uuid"));
                        values.put("targeting_group_uuid", entry.getString("targeting_group_uuid"));
                        values.put("click_url", entry.getString("click_url"));
                        values.put("view_url", entry.getString("view_url"));
                        values.put("campaign_uuid", entry.getString("campaign_uuid"));
                        values.put("usage", Long.valueOf(entry.getLong("usage")));
                        values.put("last_reward_time", Long.valueOf(entry.getLong("last_reward_time")));
                        values.put("app_name", entry.getString("app_name"));
                        values.put("installed_at", Long.valueOf(entry.getLong("installed_at")));
                        values.put("post_install_reward_coins", Integer.valueOf(entry.getInt("post_install_reward_coins")));
                        values.put("hide_engagement_notif", Boolean.valueOf(entry.getBoolean("hide_engagement_notif")));
                        values.put("campaign_type", entry.getString("campaign_type"));
                        if(database.insertWithOnConflict(table, (String)null, values, 4) == -1L) {
                           // Partner apps are matched by package name alone, so the update
                           // overwrites all 17 columns of that package's row.
                           database.update(table, values, "package_name = ?", new String[]{entry.getString("package_name")});
                        }
                     }
                  }

                  database.setTransactionSuccessful();
                  break;
               } finally {
                  database.endTransaction();
               }
            case 2:
               database.beginTransaction();

               try {
                  int count = extras.getInt("count");

                  for(int index = 0; index < count; ++index) {
                     Bundle entry = extras.getBundle(String.valueOf(index));
                     if(entry != null) {
                        ContentValues values = new ContentValues(5);
                        values.put("level", Integer.valueOf(entry.getInt("level")));
                        values.put("package_name", entry.getString("package_name"));
                        values.put("seconds", Long.valueOf(entry.getLong("seconds")));
                        values.put("value", Long.valueOf(entry.getLong("value")));
                        values.put("currency", entry.getString("currency"));
                        if(database.insertWithOnConflict(table, (String)null, values, 4) == -1L) {
                           // Reward levels are matched on package_name plus level, so one package
                           // can hold one row per level.
                           database.update(table, values, "package_name = ? AND level = " + entry.getInt("level"), new String[]{entry.getString("package_name")});
                        }
                     }
                  }

                  database.setTransactionSuccessful();
                  break;
               } finally {
                  database.endTransaction();
               }
            case 3:
               database.beginTransaction();

               try {
                  int count = extras.getInt("count");

                  for(int index = 0; index < count; ++index) {
                     Bundle entry = extras.getBundle(String.valueOf(index));
                     if(entry != null) {
                        ContentValues values = new ContentValues(4);
                        values.put("package_name", entry.getString("package_name"));
                        values.put("installed_at", Long.valueOf(entry.getLong("installed_at")));
                        values.put("flags", Integer.valueOf(entry.getInt("flags")));
                        values.put("seconds_sum", Long.valueOf(entry.getLong("seconds_sum")));
                        if(database.insertWithOnConflict(table, (String)null, values, 4) == -1L) {
                           // App list entries are matched by package name alone.
                           database.update(table, values, "package_name = ?", new String[]{entry.getString("package_name")});
                        }
                     }
                  }

                  database.setTransactionSuccessful();
                  break;
               } finally {
                  database.endTransaction();
               }
            case 4:
               database.beginTransaction();

               try {
                  int count = extras.getInt("count");

                  for(int index = 0; index < count; ++index) {
                     Bundle entry = extras.getBundle(String.valueOf(index));
                     if(entry != null) {
                        ContentValues values = new ContentValues(2);
                        values.put("package_name", entry.getString("package_name"));
                        values.put("image_data", entry.getByteArray("image_data"));
                        if(database.insertWithOnConflict(table, (String)null, values, 4) == -1L) {
                           // Icons are matched by package name, and the update replaces the stored
                           // image bytes.
                           database.update(table, values, "package_name = ?", new String[]{entry.getString("package_name")});
                        }
                     }
                  }

                  database.setTransactionSuccessful();
                  break;
               } finally {
                  database.endTransaction();
               }
            case 5:
               database.beginTransaction();

               try {
                  int count = extras.getInt("count");

                  for(int index = 0; index < count; ++index) {
                     Bundle entry = extras.getBundle(String.valueOf(index));
                     if(entry != null) {
                        ContentValues values = new ContentValues(2);
                        values.put("package_name", entry.getString("package_name"));
                        values.put("activity_name", entry.getString("activity_name"));
                        // Launch activities are insert-only: a conflicting pair is dropped by
                        // CONFLICT_IGNORE and never updated.
                        database.insertWithOnConflict(table, (String)null, values, 4);
                     }
                  }

                  database.setTransactionSuccessful();
                  break;
               } finally {
                  database.endTransaction();
               }
            default:
               break;
            }
         } catch (Exception e) {
            SdkLogger.logWarnException("Pokemon", e);
            // A failed batch returns null, the same as a successful one, so the caller cannot tell
            // them apart from the result.
            return null;
         }

         return null;
      }
   }

   @Override
   public final int delete(Uri uri, String selection, String[] selectionArgs) {
      Context context = this.getContext();
      if(context == null) {
         throw new NullPointerException("context is null");
      } else {
         ensureInitialized();
         logRecent("DELETE", uri, (String[])null, selection, selectionArgs, (String)null);
         // 1052672 is the match code registered in onCreate; any URI that does not have exactly
         // one path segment under this authority is rejected.
         if(uriMatcher.match(uri) != 1052672) {
            throw new IllegalArgumentException("unsupported uri " + uri);
         } else {
            List segments = uri.getPathSegments();
            String tableName = (String)segments.get(0);
            if(tableName == null) {
               throw new IllegalArgumentException("table name must not be null");
            } else {
               if(selection == null) {
                  // A null selection becomes "1", a WHERE clause that is true for every row, so
                  // the whole table is cleared and the number of rows is returned.
                  selection = "1";
               }

               DatabaseHelper helper = DatabaseHelper.getInstance(context);
               SQLiteDatabase database = helper.getWritableDatabase();

               int deleted;
               try {
                  database.beginTransaction();
                  deleted = database.delete(tableName, selection, selectionArgs);
                  SdkLogger.logInfo("Playtime", "Deleted " + deleted + " records from " + tableName);
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }

               return deleted;
            }
         }
      }
   }

   @Override
   public final String getType(Uri uri) {
      // Every URI gets the same single-item MIME type, built from the package name and the
      // authority suffix.
      Context context = this.getContext();
      if(context == null) {
         throw new NullPointerException("context is null");
      } else {
         return "vnd.android.cursor.item/vnd." + context.getPackageName() + '.' + "io.privonor.sdk.contentprovider.database.AUTHORITY" + ".item";
      }
   }

   @Override
   public final Uri insert(Uri uri, ContentValues values) {
      // Always returns null without writing; inserts are expected to go through call.
      SdkLogger.writeLog("", "Playtime", "Method DatabaseContentProvider.insert is not implemented", (Throwable)null);
      return null;
   }

   @Override
   public final boolean onCreate() {
      // -1 is UriMatcher.NO_MATCH, the result for URIs that match no registered pattern.
      uriMatcher = new UriMatcher(-1);
      boolean created;
      if(this.getContext() != null) {
         // The provider is created at every process start, also one that runs no init.
         PlaytimeManager.appContext = this.getContext().getApplicationContext();
         // Initialization runs here as well as in each entry point, so it happens even if no
         // request ever arrives.
         ensureInitialized();
         UriMatcher matcher = uriMatcher;
         String packageName = this.getContext().getPackageName();
         // The "*" pattern matches exactly one path segment, which the other methods read as the
         // table name: .../apps matches, .../apps/5 does not.
         matcher.addURI(packageName + '.' + "io.privonor.sdk.contentprovider.database.AUTHORITY", "*", 1052672);
         created = true;
      } else {
         SdkLogger.logWarning("Playtime", "Could not add uri match because context is null");
         // Returning false reports that the provider failed to start.
         created = false;
      }

      return created;
   }

   @Override
   public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      Context context = this.getContext();
      if(context == null) {
         throw new NullPointerException("context is null");
      } else {
         ensureInitialized();
         logRecent("QUERY", uri, projection, selection, selectionArgs, sortOrder);
         if(uriMatcher.match(uri) != 1052672) {
            throw new IllegalArgumentException("unsupported uri " + uri);
         } else {
            List segments = uri.getPathSegments();
            String tableName = (String)segments.get(0);
            if(tableName == null) {
               // Unlike delete and update, a null table name here raises NullPointerException
               // rather than IllegalArgumentException.
               throw new NullPointerException("table name must not be null");
            } else {
               DatabaseHelper helper = DatabaseHelper.getInstance(context);
               // Reads go through the readable database without a transaction and without
               // grouping. The returned Cursor stays open for the caller to close.
               return helper.getReadableDatabase().query(tableName, projection, selection, selectionArgs, (String)null, (String)null, sortOrder);
            }
         }
      }
   }

   @Override
   public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      Context context = this.getContext();
      if(context == null) {
         throw new NullPointerException("context is null");
      } else {
         ensureInitialized();
         logRecent("UPDATE", uri, (String[])null, selection, selectionArgs, (String)null);
         if(uriMatcher.match(uri) != 1052672) {
            throw new IllegalArgumentException("unsupported uri " + uri);
         } else {
            List segments = uri.getPathSegments();
            String tableName = (String)segments.get(0);
            if(tableName == null) {
               throw new IllegalArgumentException("table name must not be null");
            } else {
               DatabaseHelper helper = DatabaseHelper.getInstance(context);
               SQLiteDatabase database = helper.getWritableDatabase();
               // setTransactionSuccessful runs only after update returns, so an exception leaves
               // the table unchanged and propagates to the caller.
               database.beginTransaction();

               int updated;
               try {
                  updated = database.update(tableName, values, selection, selectionArgs);
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }

               return updated;
            }
         }
      }
   }
}
