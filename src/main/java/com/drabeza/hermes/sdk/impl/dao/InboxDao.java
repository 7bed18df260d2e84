/*
 * Stores and reads inbox messages in one SQLite table reached through the shared HermesDao, and is
 * exposed as a process-wide singleton. Every method gets a database from hermesDao and does one
 * insert, update, delete or query. It catches and logs any exception instead of throwing, and
 * calls hermesDao.close() in a finally block, even on failure. Status is stored as text and turned
 * back into the enum by getStatus. The synchronized flag is stored as the integer UNSYNCHRONIZED
 * or SYNCHRONIZED and read back as a boolean.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.impl.util.Config;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class is a DAO for the Inbox Message table.
 *
 */
public class InboxDao {

	// Table
	public static final String TABLE_INBOX_MESSAGE = "inboxMessage";
	
	// Columns
	public static final String INBOX_MESSAGE_ID_COLUMN = "inboxMessageId";
	public static final String INBOX_MESSAGE_ALERT_COLUMN = "inboxMessageAlert";
	public static final String INBOX_MESSAGE_STATUS_COLUMN = "inboxMessageStatus";
	public static final String INBOX_MESSAGE_INSERTED_TIME_COLUMN = "inboxMessageInsertedTime";
	public static final String INBOX_MESSAGE_EXPIRATION_TIME_COLUMN = "inboxMessageExpirationTime";
	public static final String INBOX_MESSAGE_READ_TIME_COLUMN = "inboxMessageReadTime";
	public static final String INBOX_MESSAGE_SYNCHRONIZED_COLUMN = "inboxMessageSynchronized";
	public static final String INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN = "inboxMessageExtraAttribute";
	
	// Values
	public final static Integer UNSYNCHRONIZED = 0;
	public final static Integer SYNCHRONIZED = 1;
	
	/**
	 * Created lazily by getInboxDao and never replaced, so the Context passed on the first call is
	 * the only one this class ever uses.
	 */
	private static InboxDao instance;

	private HermesDao hermesDao;
	
	/**
	 * Class constructor.
	 *  
	 * @param context
	 */
	private InboxDao(Context context) {
		hermesDao = HermesDao.getHermesDao(context);
	}

	/**
	 * Synchronized on the class so two threads racing on the first call cannot build two
	 * instances; later calls ignore their context argument.
	 */
	public synchronized static InboxDao getInboxDao(Context context) {
		if (instance == null) {
			instance = new InboxDao(context);
		}
		return instance;
	}

	/**
	 * Save an inbox message
	 * 
	 * The message has attributes - inboxMessageId (required) -
	 * inboxMessageAlert (required) - inboxMessageStatus (required) -
	 * inboxMessageInsertedTime (required) - inboxMessageExpirationTime
	 * (optional) - inboxMessageExtraAttribute (optional)
	 * 
	 * @param inboxMessage
	 */
	public void insertMessage(InboxMessage inboxMessage) {
		// Failures, including a message whose status is null, are logged and swallowed, so callers
		// get no signal that nothing was stored.
		try {
			if (inboxMessage != null) {
				SQLiteDatabase db = hermesDao.getWritableDatabase();
				// Stays -1 when db is null, which also suppresses the success log; db.insert
				// itself returns -1 when the row could not be inserted.
				long result = -1;

				ContentValues contentValues = new ContentValues();
				contentValues.put(INBOX_MESSAGE_ID_COLUMN, inboxMessage.getInboxMessageId());
				contentValues.put(INBOX_MESSAGE_ALERT_COLUMN, inboxMessage.getAlert());
				// Stored as the enum's toString text; getStatus later reads it back by comparing
				// against "READ", "UNREAD" and "DELETED".
				contentValues.put(INBOX_MESSAGE_STATUS_COLUMN, inboxMessage.getStatus().toString());
				contentValues.put(INBOX_MESSAGE_INSERTED_TIME_COLUMN, inboxMessage.getInsertedTime());
				// Optional columns are left out of the row when null instead of being put as
				// explicit values.
				if (inboxMessage.getExpirationTime() != null) {
					contentValues.put(INBOX_MESSAGE_EXPIRATION_TIME_COLUMN, inboxMessage.getExpirationTime());
				}
				if (inboxMessage.getExtraAttribute() != null) {
					contentValues.put(INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN, inboxMessage.getExtraAttribute());
				}
				// Every newly inserted message is marked SYNCHRONIZED whatever the message object
				// holds, so only updateMessageStatus can set UNSYNCHRONIZED.
				contentValues.put(INBOX_MESSAGE_SYNCHRONIZED_COLUMN, SYNCHRONIZED);
				
				if (db != null) {
					result = db.insert(TABLE_INBOX_MESSAGE, null, contentValues);
				}

				if (result != -1) {
					Log.d(Config.HERMES_TAG, "Inbox Message inserted.");
				}
			}
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while inserting message: " + e.getMessage());
		} finally {
			// Runs on every path, including when inboxMessage is null and no database was
			// requested.
			hermesDao.close();
		}
	}

	/**
	 * Update inbox message status
	 * 
	 * @param inboxMessageId
	 * @param newStatusEnum
	 * @param synchronizedMessage
	 */
	public void updateMessageStatus(String inboxMessageId, InboxMessageStatusEnum newStatusEnum, Integer synchronizedMessage) {
		// At least one of the two changes must be given; passing both null throws before any
		// database work, unlike later failures, which are only logged.
		if (newStatusEnum == null && synchronizedMessage == null) {
			throw new InvalidParameterException("Message status cannot be null");
		}

		try {
			SQLiteDatabase db = hermesDao.getWritableDatabase();

			if (db != null) {
				String whereClause = null;
				String[] whereArgs = null;
				
				// With a null id whereClause stays null, and SQLiteDatabase.update then applies
				// the change to every row, for example marking all messages READ at once.
				if (inboxMessageId != null) {
					whereClause = INBOX_MESSAGE_ID_COLUMN + " = ?";
					whereArgs = new String[] { inboxMessageId };
				}

				// Only non-null arguments become columns, so status null with synchronizedMessage
				// UNSYNCHRONIZED changes the flag and leaves each row's status untouched.
				ContentValues contentValues = new ContentValues();
				if (newStatusEnum != null) {
					contentValues.put(INBOX_MESSAGE_STATUS_COLUMN, newStatusEnum.toString());	
				}
				if (synchronizedMessage != null) {
					contentValues.put(INBOX_MESSAGE_SYNCHRONIZED_COLUMN, synchronizedMessage);
				}

				db.update(TABLE_INBOX_MESSAGE, contentValues, whereClause, whereArgs);
			}
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while updating message: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
	}

	/**
	 * Delete inbox messages with status set to 'DELETED'
	 */
	public void deleteMessages() {
		try {
			SQLiteDatabase db = hermesDao.getWritableDatabase();
			// Rows leave the table only here, and only when their status text equals DELETED's
			// toString, whatever their synchronized flag.
			String whereClause = INBOX_MESSAGE_STATUS_COLUMN + " = ?";
			String[] whereArgs = new String[] { InboxMessageStatusEnum.DELETED.toString() };

			if (db != null) {
				db.delete(TABLE_INBOX_MESSAGE, whereClause, whereArgs);
			}

		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while deleting message: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
	}

	/**
	 * Retrieve messages with a given status
	 * 
	 * @param status 
	 * @param synchronizedMessage 
	 * @return
	 */
	public List<InboxMessage> getMessages(InboxMessageStatusEnum status, Integer synchronizedMessage) {
		// Generate an empty messages list (a list of 10 slots default)
		List<InboxMessage> inboxMessageList = new ArrayList<InboxMessage>(10);

		try {
			SQLiteDatabase db = hermesDao.getReadableDatabase();

			// The column order here fixes the cursor indices 0 to 6 read below; adding or moving a
			// column means changing both.
			String query = "SELECT inboxMessageId, inboxMessageAlert, inboxMessageStatus, inboxMessageInsertedTime, inboxMessageExpirationTime, " +
						   "inboxMessageExtraAttribute, inboxMessageSynchronized FROM inboxMessage";
			
			// Filters are optional and joined with AND: a status whose text is UNREAD plus
			// synchronizedMessage 0 gives "WHERE inboxMessageStatus = 'UNREAD' AND
			// inboxMessageSynchronized = 0 ORDER BY inboxMessageInsertedTime", and both null
			// returns every row.
			if (status != null || synchronizedMessage != null) {
				query += " WHERE ";
				
				if (status != null) {
					query += "inboxMessageStatus = '" + status + "'";
						
					if (synchronizedMessage != null) {
						query += " AND ";
					}
				}
				
				if (synchronizedMessage != null) {
					query += "inboxMessageSynchronized = " + synchronizedMessage;
				}
			}
			
			// Ascending by inserted time, so the oldest message comes first in the returned list.
			query += " ORDER BY inboxMessageInsertedTime";

			Cursor cursor = null;

			if (db != null) {
				cursor = db.rawQuery(query, null);
			}

			InboxMessage inboxMessage;
			// moveToFirst is false for an empty result, which leaves the list empty rather than
			// null.
			if (cursor != null && cursor.moveToFirst()) {
			
				do {
					inboxMessage = new InboxMessage();

					inboxMessage.setInboxMessageId(cursor.getString(0));
					inboxMessage.setAlert(cursor.getString(1));

					// Getting the status
					String statusString = cursor.getString(2);
					// A NULL status column leaves the message's status unset; text that getStatus
					// does not recognise becomes null.
					if (statusString != null) {
						inboxMessage.setStatus(getStatus(statusString));
					}
					
					inboxMessage.setInsertedTime(cursor.getLong(3));
					
					// A message stored without an expiration time keeps it null.
					if (!cursor.isNull(4)) {
						inboxMessage.setExpirationTime(cursor.getLong(4));
					}
					
					inboxMessage.setExtraAttribute(cursor.getString(5));
					
					// Boxing lets equals compare by value, so 1 gives true and 0 or any other
					// number gives false.
					Integer isSynchronized = cursor.getInt(6);
					inboxMessage.setIsSynchronized(isSynchronized.equals(SYNCHRONIZED));

					inboxMessageList.add(inboxMessage);

				} while (cursor.moveToNext());
			}
			
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			// If a row fails partway through the loop, the rows already added are still returned,
			// so callers can receive a partial list.
			Log.e(Config.HERMES_TAG, "Exception occurred while querying messages: " + e.getMessage());
		} finally {
			hermesDao.close();
		}

		return inboxMessageList;
	}

	/**
	 * Retrieve Messages count
	 * 
	 * @param status
	 * @return count
	 */
	public int getMessagesCount(InboxMessageStatusEnum status) {
		// Stays 0 when the database is unavailable, the query fails or no row comes back.
		int count = 0;		
		try {
			SQLiteDatabase db = hermesDao.getReadableDatabase();

			String query = "SELECT COUNT(*) FROM inboxMessage";
			
			// With a null status every message is counted, including DELETED ones still in the
			// table.
			if (status != null) {
				query += " WHERE inboxMessageStatus = '" + status + "'";
			}

			Cursor cursor = null;

			if (db != null) {
				cursor = db.rawQuery(query, null);
			}

			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
				
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while querying messages: " + e.getMessage());
		} finally {
			hermesDao.close();
		}

		return count;
	}

	/**
	 * Maps stored text back to the enum by exact, case-sensitive match. Any other text returns
	 * null, and a null argument throws NullPointerException, which is why getMessages checks for
	 * null first.
	 */
	public static InboxMessageStatusEnum getStatus(String messageStatus) {
		InboxMessageStatusEnum status = null;
		
		if (messageStatus.equals("READ")) {
			status = InboxMessageStatusEnum.READ;
		} else if (messageStatus.equals("UNREAD")) {
			status = InboxMessageStatusEnum.UNREAD;
		} else if (messageStatus.equals("DELETED")) {
			status = InboxMessageStatusEnum.DELETED;
		}

		return status;
	}

}
