/*
 * Creates and owns the SQLite file shared by the SDK's event queue and inbox, as one process-wide
 * helper. getHermesDao builds it lazily. The first time the database is opened, Android calls
 * onCreate, which makes the event, event-detail, event-type and inbox tables and fills in the
 * event types.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the event queue (EventsDao) and the inbox (InboxDao).
 */
public class HermesDao extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hermes.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Held for the life of the process, so every caller gets the same helper.
     */
    private static HermesDao instance;

    private HermesDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized HermesDao getHermesDao(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the static instance
            // never holds on to an activity.
            instance = new HermesDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The row id is the event id: EventsDao uses insert()'s return value as the id.
        db.execSQL("CREATE TABLE " + EventsDao.TABLE_EVENT + " ("
                + EventsDao.EVENT_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EventsDao.EVENT_TYPE_ID_COLUMN + " INTEGER, "
                + EventsDao.URL_COLUMN + " TEXT, "
                + EventsDao.JSON_COLUMN + " TEXT, "
                + EventsDao.DATE_COLUMN + " INTEGER)");
        // Detail rows have no key of their own, so several key/value pairs can share one event id.
        db.execSQL("CREATE TABLE " + EventsDao.TABLE_EVENT_DETAILS + " ("
                + EventsDao.EVENT_ID_COLUMN + " INTEGER, "
                + EventsDao.KEY_COLUMN + " TEXT, "
                + EventsDao.VALUE_COLUMN + " TEXT)");
        db.execSQL("CREATE TABLE " + EventsDao.TABLE_EVENT_TYPE + " ("
                + EventsDao.EVENT_TYPE_ID_COLUMN + " INTEGER PRIMARY KEY, "
                + EventsDao.EVENT_TYPE_NAME_COLUMN + " TEXT)");
        // Inbox messages are keyed by their TEXT id, so a second message with the same id is
        // rejected by the primary key.
        db.execSQL("CREATE TABLE " + InboxDao.TABLE_INBOX_MESSAGE + " ("
                + InboxDao.INBOX_MESSAGE_ID_COLUMN + " TEXT PRIMARY KEY, "
                + InboxDao.INBOX_MESSAGE_ALERT_COLUMN + " TEXT, "
                + InboxDao.INBOX_MESSAGE_STATUS_COLUMN + " TEXT, "
                + InboxDao.INBOX_MESSAGE_INSERTED_TIME_COLUMN + " INTEGER, "
                + InboxDao.INBOX_MESSAGE_EXPIRATION_TIME_COLUMN + " INTEGER, "
                + InboxDao.INBOX_MESSAGE_READ_TIME_COLUMN + " INTEGER, "
                + InboxDao.INBOX_MESSAGE_SYNCHRONIZED_COLUMN + " INTEGER, "
                + InboxDao.INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN + " TEXT)");
        EventsDao.insertEventTypes(db);
    }

    /**
     * While the version stays at 1 this is never called; raising DATABASE_VERSION would leave the
     * existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
