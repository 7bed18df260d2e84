package com.drabeza.hermes.sdk.impl.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.EventInformationComparator;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.PriorityQueue;
import java.util.Queue;

public class EventsDao {

	private HermesDao hermesDao;
	
	private static EventsDao instance;
	
	public static final String TABLE_EVENT = "event";
	public static final String EVENT_ID_COLUMN = "eventId";
	public static final String EVENT_TYPE_ID_COLUMN = "eventTypeId";
	public static final String URL_COLUMN = "url";
	public static final String JSON_COLUMN = "json";
	public static final String DATE_COLUMN = "date";
		
	public static final int INSTALL_VALUE = 1;
	public static final int UPDATE_VALUE = 2;
	public static final int OPEN_VALUE = 3;
	public static final int PUSH_RECEIVED_VALUE = 4;
	public static final int PUSH_OPEN_VALUE = 5;
	public static final int FEEDBACK_VALUE = 6;
	public static final int CARRIER_BILLING_VALUE = 7;
	public static final int GOOGLE_PLAY_BILLING_VALUE = 8;
	public static final int TRACK_EVENT_VALUE = 9;
	
	public static final String TABLE_EVENT_DETAILS = "eventDetails";
	public static final String KEY_COLUMN = "key";
	public static final String VALUE_COLUMN = "value";
	
	public static final String TABLE_EVENT_TYPE = "eventType";
	public static final String EVENT_TYPE_NAME_COLUMN = "eventTypeName";	
	
	private EventsDao(Context context) {
		hermesDao = HermesDao.getHermesDao(context);
	}
	
	public static synchronized EventsDao getEventsDao(Context context) {
		if (instance == null) {
			instance = new EventsDao(context);
		}
		
		return instance;
	}
	
	public static void insertEventTypes(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.beginTransaction();
			
			// The bound is the highest *_VALUE constant. Each id is named by
			// getEventTypeEnum, so adding a type means raising this bound and extending both
			// mapping methods.
			for (int i = INSTALL_VALUE; i <= TRACK_EVENT_VALUE; i++) {
				ContentValues eventTypeValues = new ContentValues();
				eventTypeValues.put(EVENT_TYPE_ID_COLUMN, i);
				// The stored name is the enum constant's toString(), e.g. id 1 is stored with the
				// name of EventsEnum.INSTALL.
				eventTypeValues.put(EVENT_TYPE_NAME_COLUMN, getEventTypeEnum(i).toString());
				
				// Inserting row in eventType table
				sqLiteDatabase.insert(TABLE_EVENT_TYPE, null, eventTypeValues);
			} 
			
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while inserting event types: " + e.getMessage());
		}
	}
	
	/**
	 * This method is used to insert one row in the table event with a event type information,
	 * for example Install, the url that it has to hit, the json with all the content that Hermes
	 * would need to send and extra information.
	 * 
	 * @param eventInfo containing all the information from a particular event like update, push_received etc.
	 */	
	public synchronized void insert(EventInformation eventInfo) {
		SQLiteDatabase sqLiteDatabase = null;
		// This stays -1 if the database is null or SQLiteDatabase.insert reports an error, and
		// detail rows below are then written with eventId -1.
		long idInserted = -1;
		
		try {
			sqLiteDatabase = hermesDao.getWritableDatabase();
			Date currentDate = new Date();			
						
			int eventType = getEventTypeId(eventInfo.getEventType());
			
			// Creates a new map of values, where column names are the keys
			ContentValues eventValues = new ContentValues();
			eventValues.put(EVENT_TYPE_ID_COLUMN, eventType);
			eventValues.put(URL_COLUMN, eventInfo.getUrl());
			eventValues.put(JSON_COLUMN, eventInfo.getJson());
			eventValues.put(DATE_COLUMN, currentDate.getTime());
			
			// Inserting row in event table
			if (sqLiteDatabase != null) {
				idInserted = sqLiteDatabase.insert(TABLE_EVENT, null, eventValues);
			}
						
			if (eventInfo.getExtraParameters() != null) {
				Gson gson = new Gson();
				Iterator<Entry<String, Object>> iterator = eventInfo.getExtraParameters().entrySet().iterator();
				
				// Looping all the extra parameters
				while (iterator.hasNext()) {
					Map.Entry<String, Object> pairs = iterator.next();
					
					// Creates a new map of values, where column names are the keys
					ContentValues eventDetailsValues = new ContentValues();
					eventDetailsValues.put(EVENT_ID_COLUMN, idInserted);
					eventDetailsValues.put(KEY_COLUMN, pairs.getKey());
					// Values are stored as Gson JSON, so a String "abc" is stored as "\"abc\"".
					// getEventDetails reads strings back as they were or parses FallbackScenario
					// back into a ScenarioV2.
					eventDetailsValues.put(VALUE_COLUMN, gson.toJson(pairs.getValue()));
								
					if (sqLiteDatabase != null) {
						sqLiteDatabase.insert(TABLE_EVENT_DETAILS, null, eventDetailsValues);
					}
				}
			}
						
			if (idInserted != -1) {
				Log.d(Config.HERMES_TAG, "Event inserted.");
			}	
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while inserting event: " + e.getMessage());
		} finally {
			// The shared connection is closed after every insert, so callers must not keep using a
			// database handle obtained before this call. Synchronized like the readers, so it is not
			// closed under one of their queries.
			hermesDao.close();
		}
	}

	/**
	 * Deletes the rows of the given table that belong to the event id.
	 * 
	 * @param table table to delete from
	 * @param id event id
	 * @param finish whether the connection is closed afterwards
	 */
	public void deleteEvent(String table, int id, boolean finish) {
		SQLiteDatabase sqLiteDatabase = null;
		
		try {
			sqLiteDatabase = hermesDao.getWritableDatabase();						
			
			// Define 'where' part of query.
			String selection = EVENT_ID_COLUMN + " = ?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { String.valueOf(id) };
			// Issue SQL statement.
			
			if (sqLiteDatabase != null) {
				sqLiteDatabase.delete(table, selection, selectionArgs);
			}				
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while deleting event: " + e.getMessage());
		} finally {
			if (finish) {
				hermesDao.close();
			}
		}
	}
	
	/**
	 * Deletes all events from the eventType.
	 * 
	 * @param eventsEnum
	 */
	public void deleteFirstEvent(EventsEnum eventsEnum) {
		SQLiteDatabase sqLiteDatabase = hermesDao.getWritableDatabase();				
		int eventType = getEventTypeId(eventsEnum);
		
		try {
			if (eventType == INSTALL_VALUE) {
				int id = getFirstEventId(eventsEnum);				
				// For install events the detail rows are removed first, keyed by the first install
				// event's id (0 when there is none). finish is false so the connection stays open
				// for the event delete below.
				deleteEvent(TABLE_EVENT_DETAILS, id, false);
			}
			
			// Define 'where' part of query.
			String selection = EventsDao.EVENT_TYPE_ID_COLUMN + " = ?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { String.valueOf(eventType) };
			// Issue SQL statement.
			
			if (sqLiteDatabase != null) {
				sqLiteDatabase.delete(TABLE_EVENT, selection, selectionArgs);
			}
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while deleting event: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
	}

	
	/**
	 * Deletes the events older than the given number of days, except install events.
	 * 
	 * @param days
	 */
	public void deleteOldEvents(int days) {
		SQLiteDatabase sqLiteDatabase = hermesDao.getWritableDatabase();
		Date currentDate;				
		
		// The multiplication is done in long because 30 days is 2,592,000,000 ms, which is beyond
		// int range. The cutoff is now minus this span.
		long diference = days * Config.MILLISECONDS_IN_A_DAY;
		try {					
			currentDate = new Date();
			long timeInMilli = currentDate.getTime();
			
			// Define 'where' part of query.
			String selection = EventsDao.DATE_COLUMN + " < ? AND " + EventsDao.EVENT_TYPE_ID_COLUMN + " != ?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { String.valueOf(timeInMilli - diference), String.valueOf(INSTALL_VALUE) };
			// Issue SQL statement.
			
			if (sqLiteDatabase != null) {
				sqLiteDatabase.delete(TABLE_EVENT, selection, selectionArgs);
			}		
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while deleting event: " + e.getMessage());
		}
	}

	public EventInformation getEvent(int id) {		
		SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();	
		Cursor cursor = null;
		
		EventInformation eventInfo = new EventInformation();
		
		String sql = "SELECT " + EventsDao.EVENT_ID_COLUMN + ", " +
				 EventsDao.EVENT_TYPE_ID_COLUMN + ", "+
				 EventsDao.URL_COLUMN + ", " +
				 EventsDao.JSON_COLUMN + " FROM " + EventsDao.TABLE_EVENT + " WHERE " + 
				 EventsDao.EVENT_ID_COLUMN + " = " + id;
		
		if (sqLiteDatabase != null) {
			cursor = sqLiteDatabase.rawQuery(sql, null);
		}
		
		if (cursor != null) {
			// If no row matches, an EventInformation with no fields set is returned rather than
			// null. If several rows matched, the last one's values would remain.
			if (cursor.moveToFirst()) {	
				do {
					eventInfo.setId(id);
					eventInfo.setEventType(getEventTypeEnum(cursor.getInt(1)));
					eventInfo.setUrl(cursor.getString(2));				
                    eventInfo.setJson(cursor.getString(3));
                    // Unlike getUnregisteredEvents, details are loaded here for every event type.
                    eventInfo.setExtraParameters(getEventDetails(id));
				} while (cursor.moveToNext());
			} 
			
			cursor.close();
		}		
		
		return eventInfo;
	}	
	
	public int getFirstEventId(EventsEnum eventsEnum) {
		SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();
		Cursor cursor = null;
		
		int id = 0;
		int eventType = getEventTypeId(eventsEnum);
		
		String sql = "SELECT " + EventsDao.EVENT_ID_COLUMN + 
				" FROM " + EventsDao.TABLE_EVENT + " WHERE " + EventsDao.EVENT_TYPE_ID_COLUMN + " = " + eventType;
		
		if (sqLiteDatabase != null) {
			cursor = sqLiteDatabase.rawQuery(sql, null);
		}
		
		if (cursor != null) {
			// Returns 0 when no event of this type exists. The query has no ORDER BY, so "first"
			// is the first row SQLite returns.
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			
			cursor.close();
		}
		
		return id;
	}
	
	private Map<String, Object> getEventDetails(int id) {
		SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();
		Cursor cursor = null;		
		
		String sql = "SELECT e." + EventsDao.EVENT_ID_COLUMN + ", e." + EventsDao.EVENT_TYPE_ID_COLUMN + "," +
				     " ed." + EventsDao.KEY_COLUMN + ", ed." + EventsDao.VALUE_COLUMN + 
				     " FROM " + EventsDao.TABLE_EVENT + " e " + "INNER JOIN " + 
				     EventsDao.TABLE_EVENT_DETAILS + " ed WHERE e." + EventsDao.EVENT_ID_COLUMN + 
				     " = ed." + EventsDao.EVENT_ID_COLUMN + " AND e." + EventsDao.EVENT_ID_COLUMN + " = " + id;
		
		if (sqLiteDatabase != null) {
			cursor = sqLiteDatabase.rawQuery(sql, null);
		}
		
		Map<String, Object> extraParameters = new HashMap<String, Object>(3);
		Gson gson = new Gson();
		ScenarioV2 scenarioV2 = null;
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {		
									
					String key = cursor.getString(2);
					
					// The fallback scenario is stored as JSON and restored as an object
					if ("FallbackScenario".equals(key)) {					
						// The fallback scenario is the only key turned back into an object. All
						// other values are returned as plain strings.
						scenarioV2 = gson .fromJson(cursor.getString(3), ScenarioV2.class);
						extraParameters.put(key, scenarioV2);
					} else {
						if (key != null && cursor.getString(3) != null) {
							// A string was stored as Gson JSON and is read back the same way, so
							// quotes and escapes inside it come back as they were. Other values
							// (numbers, maps, lists) keep their JSON text, e.g. {"a":1}.
							String value = cursor.getString(3);
							extraParameters.put(key, value.startsWith("\"") ? gson.fromJson(value, String.class) : value);
						}					
					}
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}		
		
		return extraParameters;
	}
	
	public synchronized Queue<EventInformation> getUnregisteredEvents(EventsEnum eventType) {
		
		Comparator<EventInformation> comparator = new EventInformationComparator(); 
		// Events come out in the order defined by EventInformationComparator, not in table order.
		// 10 is only the initial capacity.
		Queue<EventInformation> eventQueue = new PriorityQueue<EventInformation>(10, comparator);   
		EventInformation eventInfo = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		
		try {
			sqLiteDatabase = hermesDao.getReadableDatabase();
					
			String sql = "SELECT " + EventsDao.EVENT_ID_COLUMN + ", " +
					 EventsDao.EVENT_TYPE_ID_COLUMN + ", "+
					 EventsDao.URL_COLUMN + ", " +
					 EventsDao.JSON_COLUMN + " FROM " + EventsDao.TABLE_EVENT;
			
			// A null type selects events of every type.
			if (eventType != null) {
				int eventTypeId = getEventTypeId(eventType);
				sql = sql + " WHERE " + EVENT_TYPE_ID_COLUMN + " = " + eventTypeId;
			}  
			
			if (sqLiteDatabase != null) {
				cursor = sqLiteDatabase.rawQuery(sql, null);
			} 
				
			if (cursor != null) {		
				if (cursor.moveToFirst()) {
					do {		
						eventInfo = new EventInformation();						
						eventInfo.setId(cursor.getInt(0));
						eventInfo.setEventType(getEventTypeEnum(cursor.getInt(1)));
						eventInfo.setUrl(cursor.getString(2));				
						eventInfo.setJson(cursor.getString(3));
						
						// Only install events get their extra parameters loaded. Other types are
						// returned with none set.
						if (cursor.getInt(1) == INSTALL_VALUE) {
							eventInfo.setExtraParameters(getEventDetails(cursor.getInt(0)));
						}
		                
		                eventQueue.add(eventInfo);            
					} while (cursor.moveToNext());
				} 
			}
			
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while querying events: " + e.getMessage());
		} finally {
			// The connection is closed even when the query fails. On failure the queue holds
			// whatever rows were read before the exception.
			hermesDao.close();
		}
		
		return eventQueue;
	}
	
	public synchronized int getUnregisteredEventsCount(EventsEnum eventType) {
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		int count = 0;		
		
		try {
			sqLiteDatabase = hermesDao.getReadableDatabase();
					
			String sql = "SELECT COUNT(*) FROM " + EventsDao.TABLE_EVENT;
			
			// A null type counts events of every type.
			if (eventType != null) {
				int eventTypeId = getEventTypeId(eventType);
				sql = sql + " WHERE " + EVENT_TYPE_ID_COLUMN + " = " + eventTypeId;
			}  
			
			if (sqLiteDatabase != null) {
				cursor = sqLiteDatabase.rawQuery(sql, null);
			}
			
			if (cursor != null) {		
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
					
					cursor.close();
				}	
			}
		} catch (Exception e) {
			Log.e(Config.HERMES_TAG, "Exception occurred while querying events: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
		
		return count;
	}
	
	
	/**
	 * Returns 0 for a value with no case, and no event type row has id 0. A null argument throws
	 * from the switch.
	 */
	private static int getEventTypeId(EventsEnum eventType) {
		int id = 0;
		
		switch (eventType) {
			case INSTALL: {
				id = INSTALL_VALUE;
				break;
			}
			case UPDATE: {
				id = UPDATE_VALUE;
				break;
			}
			case OPEN: {
				id = OPEN_VALUE;
				break;
			}
			case PUSH_RECEIVED: {
				id = PUSH_RECEIVED_VALUE;
				break;
			}
			case PUSH_OPEN: {
				id = PUSH_OPEN_VALUE;
				break;
			}
			case FEEDBACK: {
				id = FEEDBACK_VALUE;
				break;
			}
			case CARRIER_BILLING: {
				id = CARRIER_BILLING_VALUE;
				break;
			}
			case GOOGLE_PLAY_BILLING: {
				id = GOOGLE_PLAY_BILLING_VALUE;
				break;
			}
			case TRACK_EVENT: {
				id = TRACK_EVENT_VALUE;
				break;
			}
			default:
				break;
		}
		
		return id;		
	}
	
	/**
	 * Returns null for any id outside 1..9.
	 */
	private static EventsEnum getEventTypeEnum(int id) {
		EventsEnum eventsEnum = null;
		
		if (id == INSTALL_VALUE) {
			eventsEnum = EventsEnum.INSTALL; 
		} else if (id == UPDATE_VALUE) {
			eventsEnum = EventsEnum.UPDATE;
		} else if (id == OPEN_VALUE) {
			eventsEnum = EventsEnum.OPEN;
		} else if (id == PUSH_RECEIVED_VALUE) {
			eventsEnum = EventsEnum.PUSH_RECEIVED;
		} else if (id == PUSH_OPEN_VALUE) {
			eventsEnum = EventsEnum.PUSH_OPEN;
		} else if (id == FEEDBACK_VALUE) {
			eventsEnum = EventsEnum.FEEDBACK;
		} else if (id == CARRIER_BILLING_VALUE) {
			eventsEnum = EventsEnum.CARRIER_BILLING;
		} else if (id == GOOGLE_PLAY_BILLING_VALUE) {
			eventsEnum = EventsEnum.GOOGLE_PLAY_BILLING;
		} else if (id == TRACK_EVENT_VALUE) {
			eventsEnum = EventsEnum.TRACK_EVENT;
		}
		
		return eventsEnum;
	}

}
