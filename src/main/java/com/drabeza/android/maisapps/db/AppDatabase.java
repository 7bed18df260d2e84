/*
 * Keeps a catalog of apps, categories and app packs in a local SQLite database, along with two
 * logs of app install and uninstall events. insertContent flattens one content object into item,
 * category and pack rows, numbering the items in catalog order after wiping the previous catalog.
 * The find and get methods read those rows back into bean objects built from a cursor. The two
 * event logs grow one row per call, are read back as flagged event objects, and are emptied by
 * their delete methods. Every instance goes through one shared DatabaseHelper, which creates the
 * five tables and, on a version change, drops and recreates all of them.
 */
package com.drabeza.android.maisapps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.drabeza.android.maisapps.beans.VitrineAppsPack;
import com.drabeza.android.maisapps.beans.VitrineCategory;
import com.drabeza.android.maisapps.beans.VitrineContent;
import com.drabeza.android.maisapps.beans.VitrineItem;
import com.drabeza.android.maisapps.helper.beans.GoogleAppFlagedTO;
import com.drabeza.android.maisapps.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no state of its own besides the shared helper, and asks the helper for a database handle
 * on every call, so any number of instances see the same data.
 */
public class AppDatabase {

    private static final String TAG = "AppDatabase";

    private static final String INSTALL_TABLE = "installed_apps";
    private static final String UNINSTALL_TABLE = "unisntalled_apps";
    private static final String APP_ID = "app_id";
    private static final String INSERTED_DATE = "date";
    private static final String IN_APP = "in_app";

    /**
     * Comes from DatabaseHelper.getInstance, so every AppDatabase in the process uses the same
     * helper and the same underlying connection.
     */
    private DatabaseHelper mOpenHelper;

    public AppDatabase(Context context) {
        mOpenHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Replaces the whole catalog with the given content: it collects every item, gives each a
     * position, merges categories with games, wipes the three catalog tables and refills them. The
     * install and uninstall logs are not touched.
     */
    public void insertContent(VitrineContent content) {

        // Free apps come first, then each category's free and paid items, then each game
        // category's, then the apps of each pack; this order is what the index numbering below
        // follows.
        List<VitrineItem> itens = new ArrayList<VitrineItem>(content.freeApps);

        for (VitrineCategory category : content.categories) {
            itens.addAll(category.itemsFree);
            itens.addAll(category.itemsPaid);
        }
        for (VitrineCategory category : content.games) {
            itens.addAll(category.itemsFree);
            itens.addAll(category.itemsPaid);
        }
        for (VitrineAppsPack pack : content.appsPacks) {
            itens.addAll(pack.apps);
        }

        // Numbering starts at 1 and follows the list order, e.g. 2 free apps, then a category with
        // 1 free and 2 paid items, give indexes 1, 2, 3, 4, 5. The find methods sort on idx to
        // read this order back.
        int idx = 1;
        for (VitrineItem item : itens) {
            item.index = idx++;
        }

        // Games share the category table with ordinary categories; each row keeps its own game
        // flag, which findCategories and findTopGamesCategory filter on.
        List<VitrineCategory> categories = new ArrayList<VitrineCategory>(content.categories);
        if (content.games != null && !content.games.isEmpty()) {
            categories.addAll(content.games);
        }

        // Delete runs before the inserts, each step on its own, so a reader running between steps
        // can see empty or partly filled tables. The database stays open: screens read it through
        // the same helper meanwhile.
        deleteContent();
        insertCategories(categories);
        insertPacks(content.appsPacks);
        insertApplications(itens);
    }

    /**
     * Appends one install event, and repeated calls for the same app add repeated rows. The date
     * column's declared type gives it numeric affinity in SQLite, so a date string made only of
     * digits is stored as a number, which the read methods then fetch with getLong.
     */
    public void insertInstalledApp(String insertDate, String appId, int inApp) {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(APP_ID, appId);
        values.put(INSERTED_DATE, insertDate);
        values.put(IN_APP, inApp);

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
        // result is ignored here.
        database.insert(INSTALL_TABLE, null, values);
    }

    /**
     * Same as insertInstalledApp, but writes to the uninstall log; the two tables have the same
     * columns.
     */
    public void insertUninstalledApp(String insertDate, String appId, int inApp) {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(APP_ID, appId);
        values.put(INSERTED_DATE, insertDate);
        values.put(IN_APP, inApp);

        database.insert(UNINSTALL_TABLE, null, values);
    }

    /**
     * Writes one row per pack; a null or empty list writes nothing. Each pack's apps are stored
     * flattened in a single text column.
     */
    public void insertPacks(List<VitrineAppsPack> itens) {
        if (itens == null || itens.isEmpty()) {
            return;
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        for (VitrineAppsPack item : itens) {

            ContentValues values = new ContentValues();

            // TextUtils.join turns each app into text with its toString form and puts commas
            // between them, so the pack row keeps only that text, not the item columns.
            String joinApps = TextUtils.join(",", item.apps.toArray());

            values.put(VitrineAppsPack.COLUMN_ID, item.id);
            values.put(VitrineAppsPack.COLUMN_BANNER_URL, item.bannerImageUrl);
            values.put(VitrineAppsPack.COLUMN_APPS, joinApps);

            // Uses plain insert, so a pack whose id already exists fails the primary key and is
            // skipped without an exception, and the first pack with that id is kept.
            database.insert(VitrineAppsPack.TABLE_NAME, null, values);
        }
    }

    /**
     * Writes one row per category or game category; a null or empty list writes nothing.
     */
    public void insertCategories(List<VitrineCategory> itens) {
        if (itens == null || itens.isEmpty()) {
            return;
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        for (VitrineCategory item : itens) {

            ContentValues values = new ContentValues();

            values.put(VitrineCategory.COLUMN_ID, item.id);
            values.put(VitrineCategory.COLUMN_NAME, item.name);
            values.put(VitrineCategory.COLUMN_GAME, item.game);

            // A repeated category id breaks the primary key; that case is dropped silently so the
            // first row with the id wins, while any other failure is only logged and the loop
            // carries on with the next category.
            try {
                database.insertOrThrow(VitrineCategory.TABLE_NAME, null, values);
            } catch (SQLiteConstraintException ignored) {
                // ignored
            } catch (Exception ex) {
                Logger.w(TAG, "database.insert " + ex.getMessage());
            }
        }
    }

    /**
     * Writes one row per item with the index set by insertContent; a null or empty list writes
     * nothing.
     */
    public void insertApplications(List<VitrineItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        for (VitrineItem item : items) {

            ContentValues values = new ContentValues();

            values.put(VitrineItem.COLUMN_ID, item.id);
            values.put(VitrineItem.COLUMN_NAME, item.name);
            values.put(VitrineItem.COLUMN_ICON_URL, item.iconUrl);
            values.put(VitrineItem.COLUMN_DEVELOPER, item.developer);
            values.put(VitrineItem.COLUMN_FREE, item.free);
            values.put(VitrineItem.COLUMN_DAY_HIGHLIGHT, item.dayHighlight);
            values.put(VitrineItem.COLUMN_PRICE, item.price);
            values.put(VitrineItem.COLUMN_CATEGORY, item.category);
            values.put(VitrineItem.COLUMN_INDEX, item.index);

            // The same app can appear in several lists, for example as a free app and inside a
            // category. The later copies fail the primary key and are dropped, so the row keeps
            // the first copy and its lower index.
            try {
                database.insertOrThrow(VitrineItem.TABLE_NAME, null, values);
            } catch (SQLiteConstraintException ignored) {
                // ignored
            } catch (Exception ex) {
                Logger.w(TAG, "database.insert " + ex.getMessage());
            }
        }
    }

    /**
     * Empties the category, pack and item tables but leaves the install and uninstall logs alone.
     * It must run before the inserts in insertContent, or the new rows would collide with the old
     * ones on their primary keys.
     */
    private void deleteContent() {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        database.delete(VitrineCategory.TABLE_NAME, null, null);
        database.delete(VitrineAppsPack.TABLE_NAME, null, null);
        database.delete(VitrineItem.TABLE_NAME, null, null);
    }

    /**
     * Returns every pack in the order the query returns them, with no sorting; an empty table
     * gives an empty list.
     */
    public List<VitrineAppsPack> getPacks() {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        Cursor cursor = database.query(VitrineAppsPack.TABLE_NAME, null,
                null, null, null, null, null);

        List<VitrineAppsPack> appsPackList = new ArrayList<VitrineAppsPack>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VitrineAppsPack appPack = new VitrineAppsPack(cursor);
                appsPackList.add(appPack);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return appsPackList;
    }

    /**
     * Reads the whole install log into event objects tagged INSTALLED. When the table is empty it
     * returns null instead of the empty list, so callers must check for null.
     */
    public List<GoogleAppFlagedTO> getInstalledApps(){
        List<GoogleAppFlagedTO> apps = new ArrayList<GoogleAppFlagedTO>();

        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        String[] colunas = new String[]{APP_ID, INSERTED_DATE, IN_APP};
        Cursor cursor = database.query(INSTALL_TABLE, colunas, null,
                null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            GoogleAppFlagedTO appFlaged;
            while (!cursor.isAfterLast()) {
                appFlaged = new GoogleAppFlagedTO();
                appFlaged.setId(cursor.getString(cursor.getColumnIndex(APP_ID)));
                // Reads the date as a long; with the column's numeric affinity, a date stored from
                // a digit string comes back as that number.
                appFlaged.setTimestamp(cursor.getLong(cursor.getColumnIndex(INSERTED_DATE)));
                appFlaged.setEvent("INSTALLED");
                // Only a stored 1 counts as in-app; 0, or any other value such as 2, gives false.
                appFlaged.setInApp(cursor.getInt(cursor.getColumnIndex(IN_APP)) == 1);
                apps.add(appFlaged);
                cursor.moveToNext();
            }
            cursor.close();
            return apps;
        }
        cursor.close();
        return null;
    }

    /**
     * Mirror of getInstalledApps for the uninstall log, tagging each event UNINSTALLED, and it
     * also returns null when there are no rows.
     */
    public List<GoogleAppFlagedTO> getUinstalledApps(){
        List<GoogleAppFlagedTO> apps = new ArrayList<GoogleAppFlagedTO>();

        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        String[] colunas = new String[]{APP_ID, INSERTED_DATE, IN_APP};
        Cursor cursor = database.query(UNINSTALL_TABLE, colunas, null,
                null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            GoogleAppFlagedTO appFlaged;
            while (!cursor.isAfterLast()) {
                appFlaged = new GoogleAppFlagedTO();
                appFlaged.setId(cursor.getString(cursor.getColumnIndex(APP_ID)));
                appFlaged.setTimestamp(cursor.getLong(cursor.getColumnIndex(INSERTED_DATE)));
                appFlaged.setEvent("UNINSTALLED");
                appFlaged.setInApp(cursor.getInt(cursor.getColumnIndex(IN_APP)) == 1);
                apps.add(appFlaged);
                cursor.moveToNext();
            }
            cursor.close();
            return apps;
        }
        cursor.close();
        return null;
    }

    /**
     * Removes every row of the install log; nothing filters by app or date.
     */
    public void deleteInstalledApps(){
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        database.delete(INSTALL_TABLE, null, null);
    }

    /**
     * Removes every row of the uninstall log.
     */
    public void deleteUninstalledApps(){
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        database.delete(UNINSTALL_TABLE, null, null);
    }

    /**
     * Tells whether the item table holds any row, which shows whether a catalog has been stored
     * since the last wipe.
     */
    public boolean hasApplications() {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        // An aggregate count returns exactly one row even on an empty table, so the row check
        // below always passes and count becomes 0 or more.
        sql.append("SELECT count(1) FROM ").append(VitrineItem.TABLE_NAME);

        Cursor cursor = database.rawQuery(sql.toString(), null);

        long count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getLong(0);
        }
        cursor.close();

        return (count > 0);
    }

    /**
     * Looks up one pack by its id through a bound parameter and returns null when there is no
     * match.
     */
    public VitrineAppsPack findAppsPackById(String appsPackId) {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        StringBuilder selection = new StringBuilder();
        selection.append(VitrineAppsPack.COLUMN_ID).append("=?");

        Cursor cursor = database.query(VitrineAppsPack.TABLE_NAME, null,
                selection.toString(), new String[] { appsPackId }, null, null, null);

        VitrineAppsPack appsPack = null;
        // A new cursor sits before the first row, so moveToNext lands on the first match; because
        // ids are primary keys there is at most one.
        if (cursor != null && cursor.moveToNext()) {
            appsPack = new VitrineAppsPack(cursor);
        }
        cursor.close();

        return appsPack;
    }

    /**
     * Picks the category whose id is the literal GAME and whose game flag is 1, and returns null
     * if no such row was stored.
     */
    public VitrineCategory findTopGamesCategory() {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        StringBuilder selection = new StringBuilder();
        selection.append(VitrineCategory.COLUMN_ID).append("=? AND ");
        selection.append(VitrineCategory.COLUMN_GAME).append("=?");

        Cursor cursor = database.query(VitrineCategory.TABLE_NAME, null,
                selection.toString(), new String[] { "GAME", "1" }, null, null, null);

        VitrineCategory category = null;
        if (cursor != null && cursor.moveToNext()) {
            category = new VitrineCategory(cursor);
        }
        cursor.close();

        return category;
    }

    /**
     * Returns the game or non-game categories sorted by the name column in ascending order; the
     * flag is compared with the text 1 or 0.
     */
    public List<VitrineCategory> findCategories(boolean isGame) {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        StringBuilder selection = new StringBuilder();
        selection.append(VitrineCategory.COLUMN_GAME).append("=?");

        Cursor cursor = database.query(VitrineCategory.TABLE_NAME, null,
                selection.toString(), new String[] { (isGame ? "1" : "0") }, null, null, "name asc");

        List<VitrineCategory> categories = new ArrayList<VitrineCategory>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                categories.add(new VitrineCategory(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return categories;
    }

    /**
     * Fetches the items whose ids appear in the array. The query has no ORDER BY, so rows do not
     * follow the order of the ids, and ids with no row are simply missing from the result.
     */
    public List<VitrineItem> findApplicationsByIds(String[] ids) {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        // one bound parameter per id
        String[] placeholders = new String[ids.length];
        // For three ids this builds the selection "<id column> IN ( ?, ?, ? )" and binds the ids
        // to it, so id text is never put into the SQL itself.
        Arrays.fill(placeholders, "?");
        StringBuilder selection = new StringBuilder();
        selection.append(VitrineItem.COLUMN_ID);
        selection.append(" IN ( ");
        selection.append(TextUtils.join(", ", placeholders));
        selection.append(" ) ");

        Cursor cursor = database.query(VitrineItem.TABLE_NAME, null,
                selection.toString(), ids, null, null, null);

        List<VitrineItem> list = new ArrayList<VitrineItem>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new VitrineItem(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the items of one category that are free or paid, matched on the stored category
     * value, sorted by idx so they keep the catalog order.
     */
    public List<VitrineItem> findApplicationsByCategory(String categoryName, boolean free) {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        StringBuilder selection = new StringBuilder();
        selection.append(VitrineItem.COLUMN_CATEGORY).append("=? AND ");
        selection.append(VitrineItem.COLUMN_FREE).append("=?");

        Cursor cursor = database.query(VitrineItem.TABLE_NAME, null,
                selection.toString(), new String[] { categoryName, (free ? "1" : "0") },
                null, null, "idx asc");

        List<VitrineItem> list = new ArrayList<VitrineItem>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new VitrineItem(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the items whose day highlight flag is 1, in idx order.
     */
    public List<VitrineItem> findApplicationsByDayHighlight() {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        StringBuilder selection = new StringBuilder();
        selection.append(VitrineItem.COLUMN_DAY_HIGHLIGHT).append("=?");

        Cursor cursor = database.query(VitrineItem.TABLE_NAME, null,
                selection.toString(), new String[] { "1" }, null, null,
                    "idx asc");

        List<VitrineItem> list = new ArrayList<VitrineItem>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new VitrineItem(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the whole item table in idx order, which follows the order insertContent gave.
     */
    public List<VitrineItem> findAllApplications() {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();

        Cursor cursor = database.query(VitrineItem.TABLE_NAME, null,
                null, null, null, null, "idx asc");

        List<VitrineItem> list = new ArrayList<VitrineItem>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new VitrineItem(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    /*
     * DatabaseHelper
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * File name of the database in the app's private database directory; it is shared by every
         * helper instance.
         */
        private static final String DATABASE_NAME = "app_database.sqlite";

        /**
         * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which drops
         * and rebuilds every table, event logs included.
         */
        private static final int DATABASE_VERSION = 3;

        /**
         * Single shared helper; it is created lazily on the first getInstance call.
         */
        private static DatabaseHelper mInstance;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * The first call creates the helper with the context it is given; later calls return that
         * same helper whatever context they pass.
         */
        public static DatabaseHelper getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new DatabaseHelper(context);
            }
            return mInstance;
        }

        /**
         * Creates the three catalog tables, keyed on text ids so that repeated ids fail, and the
         * two log tables. IF NOT EXISTS lets onUpgrade call this again after its drops.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sqlApplication = new StringBuilder();
            sqlApplication.append("CREATE TABLE IF NOT EXISTS ").append(VitrineItem.TABLE_NAME);
            sqlApplication.append(" ( ");
            sqlApplication.append(VitrineItem.COLUMN_ID).append(" TEXT PRIMARY KEY NOT NULL UNIQUE, ");
            sqlApplication.append(VitrineItem.COLUMN_NAME).append(" TEXT, ");
            sqlApplication.append(VitrineItem.COLUMN_DEVELOPER).append(" TEXT, ");
            sqlApplication.append(VitrineItem.COLUMN_ICON_URL).append(" TEXT, ");
            sqlApplication.append(VitrineItem.COLUMN_FREE).append(" BOOL, ");
            sqlApplication.append(VitrineItem.COLUMN_DAY_HIGHLIGHT).append(" BOOL, ");
            sqlApplication.append(VitrineItem.COLUMN_PRICE).append(" REAL, ");
            sqlApplication.append(VitrineItem.COLUMN_CATEGORY).append( " TEXT, ");
            sqlApplication.append(VitrineItem.COLUMN_INDEX).append(" INTEGER ");
            sqlApplication.append(" ); ");
            db.execSQL(sqlApplication.toString());

            StringBuilder sqlAppPack = new StringBuilder();
            sqlAppPack.append("CREATE TABLE IF NOT EXISTS ").append(VitrineAppsPack.TABLE_NAME);
            sqlAppPack.append(" ( ");
            sqlAppPack.append(VitrineAppsPack.COLUMN_ID).append(" TEXT PRIMARY KEY NOT NULL UNIQUE, ");
            sqlAppPack.append(VitrineAppsPack.COLUMN_BANNER_URL).append(" TEXT, ");
            sqlAppPack.append(VitrineAppsPack.COLUMN_APPS).append(" TEXT ");
            sqlAppPack.append(" ); ");
            db.execSQL(sqlAppPack.toString());

            StringBuilder sqlCategory = new StringBuilder();
            sqlCategory.append("CREATE TABLE IF NOT EXISTS ").append(VitrineCategory.TABLE_NAME);
            sqlCategory.append(" ( ");
            sqlCategory.append(VitrineCategory.COLUMN_ID).append(" TEXT PRIMARY KEY NOT NULL UNIQUE, ");
            sqlCategory.append(VitrineCategory.COLUMN_NAME).append(" TEXT, ");
            sqlCategory.append(VitrineCategory.COLUMN_GAME).append(" BOOL ");
            sqlCategory.append(" ); ");
            db.execSQL(sqlCategory.toString());

            // The log tables have no key, so the same app and date can be logged any number of
            // times.
            StringBuilder installTableSql = new StringBuilder();
            installTableSql.append("CREATE TABLE IF NOT EXISTS ").append(INSTALL_TABLE);
            installTableSql.append(" ( ");
            installTableSql.append(APP_ID).append(" TEXT, ");
            installTableSql.append(INSERTED_DATE).append(" LONG, ");
            installTableSql.append(IN_APP).append(" INT ");
            installTableSql.append(" ); ");
            db.execSQL(installTableSql.toString());

            StringBuilder uninstallTableSql = new StringBuilder();
            uninstallTableSql.append("CREATE TABLE IF NOT EXISTS ").append(UNINSTALL_TABLE);
            uninstallTableSql.append(" ( ");
            uninstallTableSql.append(APP_ID).append(" TEXT, ");
            uninstallTableSql.append(INSERTED_DATE).append(" LONG, ");
            uninstallTableSql.append(IN_APP).append(" INT ");
            uninstallTableSql.append(" ); ");
            db.execSQL(uninstallTableSql.toString());

        }

        /**
         * Runs when the stored version differs from DATABASE_VERSION; instead of migrating, it
         * drops all five tables and recreates them, losing the catalog and any log rows not yet
         * read.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            db.execSQL("DROP TABLE IF EXISTS "+ VitrineCategory.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "+ VitrineAppsPack.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "+ VitrineItem.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "+ INSTALL_TABLE);
            db.execSQL("DROP TABLE IF EXISTS "+ UNINSTALL_TABLE);


            // Recreates the empty tables; the catalog comes back only when insertContent runs
            // again.
            onCreate(db);
        }
    }
}
