/*
 * Sends SDK events that were stored locally while pending to the server, and removes each one from
 * the event store only after its request succeeds. initSyncBuffer prunes old events and, if the
 * connectivity check passes, calls registerEvents on the shared instance. registerEvents takes a
 * queue from EventsDao and hands up to MAX_NUMBER_OF_REQUESTS events to registerEvent one at a
 * time. registerEvent fills the stored user id into the event URL, sends a GET or POST chosen by
 * event type, and reads the reply with Gson; some types also save a timestamp or expiry. Failures
 * are logged and return false, so the event stays stored for a later run.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierBillingResponse;
import com.drabeza.hermes.sdk.bean.response.FeedbackResponse;
import com.drabeza.hermes.sdk.bean.response.OpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushOpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushReceivedResponse;
import com.drabeza.hermes.sdk.bean.response.TrackEventResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;

public class SyncBufferController {
	
	/**
	 * Set once by the first call to getSyncBufferController and kept for the life of the
	 * singleton; a Context passed in any later call is ignored.
	 */
	Context context;
	private static SyncBufferController instance = null;
	
	/**
	 * Cap on how many events one registerEvents call attempts. Failed attempts count toward it
	 * too.
	 */
	public static final int MAX_NUMBER_OF_REQUESTS = 20;
	
	private SyncBufferController(Context context) {
		this.context = context;
	}
	
	/**
	 * Synchronized so that two threads calling this first at the same time still create only one
	 * instance.
	 */
	public static synchronized SyncBufferController getSyncBufferController(Context context) {

		if (instance == null) {
			instance = new SyncBufferController(context);
		}
		
		return instance;
	}
	
	/**
	 * Gets from the database all unregistered events (of the EventsEnum) 
	 * and call the registerEvent() method for each one of those events.
	 * The maximum number of requests to register by each call of this method 
	 * is MAX_NUMBER_OF_REQUESTS. The remaining events are registered in a later run.
	 * 
	 */
	public synchronized void registerEvents (EventsEnum eventType) {
				
		EventsDao syncBufferDao = EventsDao.getEventsDao(context);
		int requestsCount = 0;
		Queue<EventInformation> unregisteredEvents = syncBufferDao.getUnregisteredEvents(eventType);
		if (unregisteredEvents != null)  {
			// The counter goes up whether or not the request succeeds. Example: with 25 pending
			// events that all fail, 20 are attempted, the run stops, and the last 5 are not tried
			// until a later call.
			while (unregisteredEvents.size() != 0 && requestsCount < MAX_NUMBER_OF_REQUESTS) {
				EventInformation unregisteredEvent = unregisteredEvents.remove();
				boolean resp = registerEvent (unregisteredEvent);
				if (resp) {
					// An INSTALL event has its row in the details table deleted before its main
					// row. Other types only delete the main row.
					if (unregisteredEvent.getEventType() == EventsEnum.INSTALL) {
						syncBufferDao.deleteEvent(EventsDao.TABLE_EVENT_DETAILS, unregisteredEvent.getId(), true);
					}
					syncBufferDao.deleteEvent(EventsDao.TABLE_EVENT, unregisteredEvent.getId(), true);
				}
				requestsCount++; 
			}
		}
		
	}
	

	/**
	 * Calls the requests in the server in order to register the event. In case of 
	 * any error or exception, returns false so the event is not deleted from the database.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean registerEvent (EventInformation event) {

		// Stays false unless a case below confirms success, so an event type without a matching
		// case is never deleted.
		boolean resp = false;
		// The same preferences hold the user id, the install flag and the last open and update
		// timestamps that the cases below read or write.
		SharedPreferences prefs = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
		// The user id known now, so events queued before the install was answered carry it too.
		event.setUrl(event.getUrl().replace(Config.USER_ID_PLACEHOLDER, prefs.getString(Config.SHARED_PREFERENCES_USER_ID, "")));
			
		switch (event.getEventType()) {
		
			case INSTALL:
				
				UserContext userContext = new UserContext(context);
				String campaign = null;
				String facebookId = null;
				
				InitFlowController initFlowController = new InitFlowController();	
				
				// The extra parameters are read by key and cast. A missing CampaignId or
				// FacebookId is passed on as null.
				if (event.getExtraParameters().get("CampaignId") != null) {
					campaign = (String) event.getExtraParameters().get("CampaignId");
				}
				
				if (event.getExtraParameters().get("FacebookId") != null) {
					facebookId = (String) event.getExtraParameters().get("FacebookId");
				}		
				
				// The result of installRequest is not used directly; success is judged afterwards
				// from preferences.
				initFlowController.installRequest (context, userContext, campaign, facebookId, (ScenarioV2) event.getExtraParameters().get("FallbackScenario"), (InstallEventListener) event.getExtraParameters().get("InstallEventListener"));

				// Success needs both the install key and the user id key to be present after the
				// call. If either is missing, the event stays stored and the install is requested
				// again on the next run. If both keys were already present beforehand, this also
				// counts as success.
				if (prefs.contains(Config.SHARED_PREFERENCES_INSTALL) && prefs.contains(Config.SHARED_PREFERENCES_USER_ID)) {
					resp = true;
					Log.d(Config.HERMES_TAG, "Sync Buffer Install Success");
				} else {
					Log.e(Config.HERMES_TAG, "Sync Buffer Install Exception");
				}
				break;
				
			case UPDATE:
				
				try {
					String jsonResponse = RequestURL.doHttpPost(event.getUrl(), event.getJson(), "application/json; charset=utf-8");
	
					// Maps snake_case JSON fields to camelCase fields, and sets version 1.0 so
					// fields marked with a higher @Since version are skipped.
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
					UpdatePostResponse updatePostResponse = gson.fromJson (jsonResponse, UpdatePostResponse.class);
	
					// The status code may be null. Only an explicit 0 counts as success.
					if (updatePostResponse!=null && updatePostResponse.getStatusCode() != null && updatePostResponse.getStatusCode().intValue() == 0) {
						Log.d(Config.HERMES_TAG, "Sync Buffer Update Success");
						resp = true;
						// commit writes synchronously, so the last update time is saved before
						// this method returns.
						prefs.edit().putLong(Config.SHARED_PREFERENCES_LAST_UPDATE_TIME, new Date().getTime()).commit();
					}
				} catch (Exception e) {
					Log.e(Config.HERMES_TAG, "Sync Buffer Update Exception");
				}
				break;
				
			case OPEN:
				
				try {			
					String jsonResponse = RequestURL.doHttpGet(event.getUrl());
					Gson gson = new Gson();
					OpenResponse openResponse = gson.fromJson (jsonResponse, OpenResponse.class);
		
					if (openResponse != null && openResponse.isSuccess()) {
						Log.d(Config.HERMES_TAG, "Sync Buffer Open Success");
						resp = true;
						// Saves the time of the last open that was confirmed.
						prefs.edit().putLong(Config.SHARED_PREFERENCES_LAST_OPEN_TIME, new Date().getTime()).commit();
					}
				} catch (Exception e) {
					Log.e(Config.HERMES_TAG, "Sync Buffer Open Exception");
				}
				break;
				
			case PUSH_RECEIVED:
				
				try {						
					String jsonResponse = RequestURL.doHttpGet(event.getUrl());
					Gson gson = new Gson();
					PushOpenResponse pushResponse = gson.fromJson (jsonResponse, PushOpenResponse.class);
		
					if (pushResponse != null && pushResponse.isSuccess()) {
						Log.d(Config.HERMES_TAG, "Sync Buffer Push Received Success");
						resp = true;
					}
				} catch (Exception e) {
					Log.e(Config.HERMES_TAG, "Sync Buffer Push Received Exception");
				}
				break;
				
			case PUSH_OPEN:
				
				try {									
					String jsonResponse = RequestURL.doHttpGet(event.getUrl());
					Gson gson = new Gson();
					PushReceivedResponse pushResponse = gson.fromJson (jsonResponse, PushReceivedResponse.class);
		
					if (pushResponse != null && pushResponse.isSuccess()) {
						Log.d(Config.HERMES_TAG, "Sync Buffer Push Open Success");
						resp = true;
					}
				} catch (Exception e) {
					Log.e(Config.HERMES_TAG, "Sync Buffer Push Open Exception");
				}
				break;
			
			case FEEDBACK:
				
				try {			
					// Unlike the JSON posts, the feedback body is sent form-encoded.
					String jsonResponse = RequestURL.doHttpPost(event.getUrl(), event.getJson(), "application/x-www-form-urlencoded; charset=utf-8");
		
					Gson gson = new Gson();
					FeedbackResponse feedbackResponse = gson.fromJson (jsonResponse, FeedbackResponse.class);
		
					if (feedbackResponse != null && feedbackResponse.isSuccess()) {
						Log.d(Config.HERMES_TAG, "Sync Buffer Feedback Success");
						resp = true;
					}
				} catch (Exception e) {
					Log.e(Config.HERMES_TAG, "Sync Buffer Feedback Exception");
				}
				break;
			
			case CARRIER_BILLING:
				
				try {
					String jsonResponse = RequestURL.doHttpPost(event.getUrl(), event.getJson(), "application/json; charset=utf-8");
	
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
					CarrierBillingResponse billingResponse = gson.fromJson (jsonResponse, CarrierBillingResponse.class);
	
					if (billingResponse != null && billingResponse.getStatusCode() == 0) {
						Log.d(Config.HERMES_TAG, "Sync Buffer Carrier Billing Success");
						resp = true;
					}
				} catch (Exception e) {
					Log.e(Config.HERMES_TAG, "Sync Buffer Carrier Billing Exception");
				}
				break;
				
			case GOOGLE_PLAY_BILLING:
				
				try {
					String jsonResponse = RequestURL.doHttpPost(event.getUrl(), event.getJson(), "application/json; charset=utf-8");
	
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
					BillingPostResponse billingPostResponse = gson.fromJson (jsonResponse, BillingPostResponse.class);
	
					if (billingPostResponse != null && billingPostResponse.getStatusCode() == 0 ) {
						Log.d(Config.HERMES_TAG, "Sync Buffer Google Play Billing Success");
						resp = true;
						// The pattern has minute precision and treats Z as a literal letter, not a
						// zone, so the text is parsed in the device's default time zone.
						DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
						// resp is already true at this point. If parsing throws, the catch logs
						// the exception but the method still returns true, so the event is deleted
						// without the timeout date being saved.
						Date timeoutDate = DATE_FORMAT.parse(billingPostResponse.getExpirationDate());
						GooglePlaySubscriptionController.setGooglePlayBillingSubscriptionTimeoutDate(context, timeoutDate);
					}
				} catch (Exception e) {
					Log.e(Config.HERMES_TAG, "Sync Buffer Google Play Billing Exception");
				}
				break;
				
			case TRACK_EVENT:
				
				try {
					String jsonResponse = RequestURL.doHttpGet(event.getUrl());
					Gson gson = new Gson();
					TrackEventResponse trackResponse = gson.fromJson (jsonResponse, TrackEventResponse.class);
		
					if (trackResponse != null && trackResponse.isSuccess()) {
						// Logs under a fixed tag string instead of Config.HERMES_TAG.
						Log.d("Hermes Sync Buffer", "Track Event Success");
						resp = true;
					}
				} catch (Exception e) {
					Log.e("Hermes Sync Buffer", "Track Event Exception");
				}
				break;
						
		}
		// True only when the event's case confirmed success. Every exception inside a case is
		// caught there, so this method does not throw from those blocks.
		return resp;
		
	}

	
	/**
	 * Deletes old events and, when connected, registers the pending events.
	 */
	public static void initSyncBuffer (Context context) {
				
		EventsDao syncDao = EventsDao.getEventsDao(context);
		// Pruning runs before the connectivity check, so it happens even when the device is
		// offline.
		syncDao.deleteOldEvents(2);
		
		// When offline, nothing is sent; the stored events wait for a later call.
		if (ConnectionStatus.checkConnectivity(context)) {
			SyncBufferController syncController = SyncBufferController.getSyncBufferController(context);
			// registerEvents is synchronized on the singleton, so this call waits if another
			// registration run is in progress.
			syncController.registerEvents(null);
		}
				
	}

}
