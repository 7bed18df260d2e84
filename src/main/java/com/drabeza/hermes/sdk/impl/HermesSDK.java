/*
 * Turns each tracking call into a relative path, optional body and event type; send or init queues
 * it in EventsDao on the serial executor, and SyncBufferController.initSyncBuffer pushes it.
 * Shared preferences under Config.SHARED_PREFERENCES_AD_DRABEZA link the calls: init stores the
 * app id that alive reads, and ComplexPreferences under the same name keeps the MID for getMID and
 * logEvent. Call init first, so the app id and Config are set. Inbox and count queries go straight
 * to their DAOs on the caller's thread, and each overload taking a listener drops it and
 * delegates.
 */
package com.drabeza.hermes.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.CarrierSubscriptionCompleteFlowRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SendPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierCancelResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.CreateSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.Scenario;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.impl.controller.GooglePlaySubscriptionController;
import com.drabeza.hermes.sdk.impl.controller.SyncBufferController;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.impl.util.Callback;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

/**
 * The SDK. Events (install, open, update, push, feedback, track) are queued with EventsDao and
 * sent by SyncBufferController on AsyncTask's serial executor, one task after another; every
 * request goes to Config.urlHermesProd. Billing, carrier subscriptions, the web view,
 * geolocation, promo codes and key validation are not rebuilt: they answer unpaid (expired, no
 * subscription, nothing purchased, empty or null results).
 */
public class HermesSDK implements IHermesSDK {

    /** Push receipt has no path in Config; it sits beside URL_HERMES_PUSH_OPEN. */
    private static final String URL_HERMES_PUSH_RECEIVED = "/push/received?";

    /**
     * The one private file that both init, which writes the app id, and alive, which reads it,
     * use; ComplexPreferences opens the same name for the MID.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
    }

    /**
     * Queues an event and sends the queue, in the background. Config.USER_ID_PLACEHOLDER stays in
     * the path; SyncBufferController puts in the Hermes user id known when the event is sent.
     */
    private void send(Context context, final EventsEnum type, final String path, final String json) {
        // Keeps the application context rather than the caller's, so a queued task holds no
        // Activity after the Activity has finished.
        final Context appContext = context.getApplicationContext();
        // AsyncTask.execute uses the serial executor, so inserts from successive calls reach
        // EventsDao in call order and no database work runs on the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                EventInformation event = new EventInformation();
                event.setEventType(type);
                event.setUrl(path);
                event.setJson(json);
                // Insert before syncing, so the sync pass started next sees this event; on the
                // serial executor no other queued task runs in between.
                EventsDao.getEventsDao(appContext).insert(event);
                // Started for every call, so events still queued from earlier calls go out with
                // this one.
                SyncBufferController.initSyncBuffer(appContext);
            }
        });
    }

    @Override
    public void init(Context context, Properties props, String appId, String conversionKey, boolean cpa,
            Map<String, String> extraParameters, String keyPrefix) {
        // Delegates with no fallback scenario and no listener, so the INSTALL event carries at
        // most CampaignId.
        init(context, props, appId, conversionKey, cpa, extraParameters, keyPrefix, null, null);
    }

    @Override
    public void init(Context context, Properties props, String appId, String conversionKey, boolean cpa,
            Map<String, String> extraParameters, String keyPrefix, ScenarioV2 scenarioV2, InstallEventListener listener) {
        // Passes decentralized as false; the final overload does not read it.
        init(context, props, appId, conversionKey, cpa, extraParameters, keyPrefix, scenarioV2, listener, false);
    }

    /**
     * Reads the properties (Config.init, URL unchanged), keeps the app id and, on the first run (no
     * install answered or queued yet), queues the INSTALL event with the referrer's campaign;
     * then sends the queue. The CPA/ad arguments are not used, and no flag selects the homolog
     * server.
     */
    @Override
    public void init(Context context, Properties props, String appId, String conversionKey, boolean cpa,
            Map<String, String> extraParameters, String keyPrefix, final ScenarioV2 scenarioV2,
            InstallEventListener listener, boolean decentralized) {
        // The application context outlives any Activity passed in, which matters because the task
        // below runs later.
        final Context appContext = context.getApplicationContext();
        // Runs on the caller's thread before anything is queued, so Config is set up by the time
        // the background task or SyncBufferController reads it.
        Config.init(appContext, props, false);
        // commit() writes synchronously, so the app id is stored before init returns and a later
        // alive reads it; an alive before any init sends appId with no value.
        preferences(appContext).edit().putString(Config.SHARED_PREFERENCES_APPLICATION_ID, appId).commit();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = preferences(appContext);
                EventsDao eventsDao = EventsDao.getEventsDao(appContext);
                // Two guards keep INSTALL to one event: the preference key covers an install
                // already answered, and the count covers one queued but unsent. First run: key
                // absent and count 0, so insert. Second init before the first send succeeds: count
                // 1, so skip. After the install is answered, the key is present, so skip.
                if (!prefs.contains(Config.SHARED_PREFERENCES_INSTALL)
                        && eventsDao.getUnregisteredEventsCount(EventsEnum.INSTALL) == 0) {
                    Map<String, Object> extras = new HashMap<String, Object>();
                    // Null when no campaign is stored, and then CampaignId is left out of the map
                    // rather than put in as null.
                    String campaign = prefs.getString(Config.SHARED_PREFERENCES_UTM_CAMPAIGN, null);
                    if (campaign != null) {
                        extras.put("CampaignId", campaign);
                    }
                    if (scenarioV2 != null) {
                        // The scenario object itself goes into the map, not its JSON.
                        extras.put("FallbackScenario", scenarioV2);
                    }
                    // INSTALL has no JSON body; its data travels only in the extras map.
                    EventInformation install = new EventInformation();
                    install.setEventType(EventsEnum.INSTALL);
                    install.setUrl(Config.URL_HERMES_INSTALL);
                    install.setExtraParameters(extras);
                    eventsDao.insert(install);
                }
                // Runs even when nothing was inserted, so events left from earlier runs are sent
                // at startup.
                SyncBufferController.initSyncBuffer(appContext);
            }
        });
    }

    /**
     * InitObject carries no settings, so there is nothing to start with.
     */
    @Override
    public void init(InitObject initObject) {
    }

    @Override
    public void startSession(Activity activity) {
        // Only sends OPEN, with no listener; no other session state is kept.
        alive(activity, null);
    }

    /**
     * Queues and sends an OPEN event.
     */
    @Override
    public void alive(Context context, EventListener listener) {
        // Defaults to an empty string when init has stored no app id, which gives appId= with no
        // value.
        String appId = preferences(context).getString(Config.SHARED_PREFERENCES_APPLICATION_ID, "");
        // Example: app id "my app" gives "appId=my%20app&userId=" followed by the placeholder,
        // because Uri.encode turns the space into %20. The body is null and the listener is never
        // called.
        send(context, EventsEnum.OPEN, Config.URL_HERMES_OPEN + "appId=" + Uri.encode(appId) + "&userId="
                + Config.USER_ID_PLACEHOLDER, null);
    }

    @Override
    public void alive(Context context, String keyPrefix, boolean doAesEncryption, EventListener listener) {
        // The key prefix and the encryption flag have no effect; only the OPEN event is sent.
        alive(context, listener);
    }

    /**
     * Keeps the MID (getMID returns it) and queues and sends an UPDATE event with its JSON.
     */
    @Override
    public void updatePost(Context context, String postUrl, MID mID, String userId, String tag) {
        // Saved before queueing, so getMID and logEvent see this MID even while the UPDATE is
        // still unsent.
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
                Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
        complexPreferences.putObject(Config.COMPLEX_PREFERENCES_MID, mID);
        complexPreferences.commit();
        // The path is the API base followed by the user-id placeholder only; postUrl, userId and
        // tag are not used.
        send(context, EventsEnum.UPDATE, Config.URL_HERMES_API + Config.USER_ID_PLACEHOLDER, new Gson().toJson(mID));
    }

    @Override
    public void updatePost(Context context, String postUrl, MID mID, String userId, String tag, EventListener listener) {
        // The listener is dropped and never called.
        updatePost(context, postUrl, mID, userId, tag);
    }

    /**
     * Sends the kept MID again.
     */
    @Override
    public void logEvent(Context context) {
        // With no saved MID, getMID returns a new one, so this saves and sends a default MID with
        // homolog false.
        updatePost(context, null, getMID(context), null, null);
    }

    @Override
    public MID getMID(Context context) {
        MID mid = ComplexPreferences.getComplexPreferences(context, Config.SHARED_PREFERENCES_AD_DRABEZA,
                Context.MODE_PRIVATE).getObject(Config.COMPLEX_PREFERENCES_MID, MID.class);
        // Never null: a new MID is returned when nothing is stored, so getMIDJson and logEvent
        // need no null check.
        return mid != null ? mid : new MID();
    }

    @Override
    public String getMIDJson(Context context) {
        // A default Gson, like updatePost, so this text matches the UPDATE body sent for the same
        // MID.
        return new Gson().toJson(getMID(context));
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Example: eventName "level up" gives "name=level%20up&userId=" followed by the
        // placeholder; there is no body.
        send(context, EventsEnum.TRACK_EVENT, Config.URL_HERMES_EVENT + "name=" + Uri.encode(eventName) + "&userId="
                + Config.USER_ID_PLACEHOLDER, null);
    }

    @Override
    public void pushOpen(Context context, String pushId) {
        // The push id is URL-encoded into the query, the placeholder is added after it, and no
        // body is sent.
        send(context, EventsEnum.PUSH_OPEN, Config.URL_HERMES_PUSH_OPEN + "pushId=" + Uri.encode(pushId) + "&userId="
                + Config.USER_ID_PLACEHOLDER, null);
    }

    @Override
    public void pushOpen(Context context, String pushId, EventListener listener) {
        // The listener is dropped and never called.
        pushOpen(context, pushId);
    }

    @Override
    public void pushReceived(Context context, String pushId) {
        // Same shape as pushOpen, but uses the path constant declared in this class.
        send(context, EventsEnum.PUSH_RECEIVED, URL_HERMES_PUSH_RECEIVED + "pushId=" + Uri.encode(pushId) + "&userId="
                + Config.USER_ID_PLACEHOLDER, null);
    }

    @Override
    public void pushReceived(Context context, String pushId, EventListener listener) {
        // The listener is dropped and never called.
        pushReceived(context, pushId);
    }

    @Override
    public void feedback(Context context, int eventId, int rating, String comment, String fullName, String email) {
        // A builder holding only query parameters yields just the encoded query. Example: eventId
        // 3, rating 5, comment "great app" gives
        // eventId=3&rating=5&comment=great%20app&fullName=...&email=....
        String form = new Uri.Builder().appendQueryParameter("eventId", String.valueOf(eventId))
                .appendQueryParameter("rating", String.valueOf(rating)).appendQueryParameter("comment", comment)
                .appendQueryParameter("fullName", fullName).appendQueryParameter("email", email)
                .build().getEncodedQuery();
        // The form text is the event body; the path is fixed and carries no user-id placeholder.
        send(context, EventsEnum.FEEDBACK, Config.URL_HERMES_FEEDBACK, form);
    }

    @Override
    public void feedback(Context context, int eventId, int rating, String comment, String fullName, String email,
            EventListener listener) {
        // The listener is dropped and never called.
        feedback(context, eventId, rating, comment, fullName, email);
    }

    @Override
    public void registerSyncBufferEvents(Context context, final EventsEnum eventsEnum) {
        final Context appContext = context.getApplicationContext();
        // Uses the same serial executor as send, so this runs after any event already queued from
        // an earlier call.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SyncBufferController.getSyncBufferController(appContext).registerEvents(eventsEnum);
            }
        });
    }

    @Override
    public int getUnregisteredEventsCount(Context context, EventsEnum event) {
        // Reads the database on the caller's thread, unlike the queueing methods.
        return EventsDao.getEventsDao(context).getUnregisteredEventsCount(event);
    }

    @Override
    public List<InboxMessage> getInboxMessages(Context context, InboxMessageStatusEnum status) {
        // Runs on the caller's thread and passes null as the second argument.
        return InboxDao.getInboxDao(context).getMessages(status, null);
    }

    @Override
    public int getMessagesCount(Context context, InboxMessageStatusEnum status) {
        // Runs on the caller's thread.
        return InboxDao.getInboxDao(context).getMessagesCount(status);
    }

    /**
     * The change is local until the inbox is synchronized with the server.
     */
    @Override
    public void updateMessageStatus(Context context, String messageId, InboxMessageStatusEnum status) {
        InboxDao.getInboxDao(context).updateMessageStatus(messageId, status, InboxDao.UNSYNCHRONIZED);
    }

    @Override
    public UserObject getUser(Context context) {
        // Returns a new, empty UserObject on each call and never returns null.
        return new UserObject();
    }

    @Override
    public UserObject getUser(Context context, EventListener listener) {
        // The listener is dropped and never called.
        return getUser(context);
    }

    @Override
    public ScenarioV2 getScenarioV2(Context context) {
        // Always returns null, so callers must handle a missing scenario.
        return null;
    }

    @Override
    public String getScenarioV2Json(Context context) {
        // Returns null rather than a JSON text such as "null".
        return null;
    }

    @Override
    public Scenario getScenario(Context context) {
        // Always returns null.
        return null;
    }

    @Override
    public UpdatePostResponse updateScenario(Context context, Integer scenarioId) {
        // Returns null, not a response with a status code, so no scenario change is sent.
        return null;
    }

    // Billing, carrier subscriptions, web view, geolocation, promo codes and key validation: not
    // rebuilt, answered unpaid.

    @Override
    public boolean isGooglePlaySubscriptionExpiredLocal(Context context) {
        // true means expired, so a caller gating features on this sees no active subscription.
        return true;
    }

    @Override
    public void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date newTimeout) {
        // The only billing method here that stores anything; the expiry checks still return true
        // whatever timeout it stores.
        GooglePlaySubscriptionController.setGooglePlayBillingSubscriptionTimeoutDate(context, newTimeout);
    }

    @Override
    public boolean isGooglePlaySubscriptionExpiredStore(Context context) {
        // Returns true no matter what is stored, like the local check.
        return true;
    }

    /**
     * Returns at once; the listener is never called. The void billing, carrier and key methods
     * below behave the same way, so a caller that waits on their listeners gets no callback.
     */
    @Override
    public void webView(HermesWebView.IHermesWebViewActivityForResult listener, String url) {
    }

    @Override
    public void createBillingEvent(Context context, String externalBillingProductId) {
    }

    @Override
    public void createBillingEvent(Context context, String externalBillingUrl, EventListener iEventListener) {
    }

    @Override
    public void billingInit(Context context) {
    }

    @Override
    public void billingStartSetup(Context context, String googleAppId, IabHelper.OnIabSetupFinishedListener listener) {
    }

    @Override
    public void billingUnbind(Context context) {
    }

    @Override
    public boolean isSubscriptionsSupported() {
        // false, so callers should not offer subscription purchases.
        return false;
    }

    @Override
    public void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
    }

    /**
     * -1: the user owns no subscription.
     */
    @Override
    public int billingConsumeItem(Context context, String tokenStoreId) {
        return -1;
    }

    @Override
    public void billingLaunchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String extraData, MobileAppTracker adTracker) {
    }

    @Override
    public void billingPurchase(Activity activity, String productId, String type, String externalBillingUrl) {
    }

    @Override
    public void billingSuccess(Context context, int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void billingSuccess(Context context, int requestCode, int resultCode, Intent intent,
            Callback<BillingPostResponse> callback) {
    }

    @Override
    public boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        // false: the activity result is not handled here, so the caller keeps handling it.
        return false;
    }

    @Override
    public Map<String, String> billingQueryItems(Context context, String itemType, ArrayList<String> skus) {
        // A new empty map on each call, so the caller may change it freely.
        return new HashMap<String, String>();
    }

    @Override
    public void billingEnableDebugLogging(boolean enable, String tag) {
    }

    @Override
    public void validateKey(String appId, String conversionKey, EventListener listener) {
    }

    @Override
    public void validateKey(String appId, String conversionKey) {
    }

    @Override
    public void carrierBilling(Activity activity, String eventName, String eventDescription, String callbackUrl,
            String message, String price) {
    }

    @Override
    public void googlePlayBilling(Context activity, String productId, String productName, String price, String currency,
            EventListener eventListener) {
    }

    @Override
    public boolean isBillingInitiated() {
        // false on every call, since billingInit changes no state.
        return false;
    }

    @Override
    public boolean isCarrierBillingSubscriptionExpiredLocal(Context context) {
        // Returns true, the same as the overload with the check flag.
        return true;
    }

    @Override
    public boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean check) {
        // The check flag has no effect; the result is always true.
        return true;
    }

    @Override
    public void setCarrierBillingSubscriptionTimeoutDate(Context context, Date newTimeout) {
    }

    @Override
    public CarrierSubscriptionInformation syncCarrierSubscription(Context context, String phoneNumber, Long userId,
            String token) {
        // Returns null, so callers must handle no subscription information.
        return null;
    }

    @Override
    public SubscriptionResponse getSubscription(Context context, String phoneNumber) {
        // Returns null rather than a response object.
        return null;
    }

    @Override
    public CarrierCancelResponse cancelCarrierSubscription(Context context, String phoneNumber, Long operatorId,
            String token) {
        // Returns null; nothing is sent to cancel.
        return null;
    }

    @Override
    public CreateSubscriptionResponse createANewCarrierSubscription(String productId, Long userId, CurrencyEnum currency,
            Float value) {
        // Returns null, whatever the product, user, currency or value.
        return null;
    }

    @Override
    public CreateSubscriptionResponse createANewCarrierSubscription(CreateSubscriptionRequest request) {
        // Returns null for any request.
        return null;
    }

    @Override
    public CreateCarrierSubscriptionResponse createANewCarrierSubscription(CreateCarrierSubscriptionRequest request) {
        // Returns null for any request.
        return null;
    }

    /**
     * The observer is told the user is not subscribed (Boolean.FALSE).
     */
    @Override
    public void carrierSubscriptionCompleteFlow(Context context, Observer observer, String carrierPhone, Long carrierId,
            String subscriptionId, Integer providerId) {
        // Called on the caller's thread with a null Observable, so the observer must accept null
        // as its first argument; a null observer throws NullPointerException.
        observer.update(null, Boolean.FALSE);
    }

    @Override
    public void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest request) {
    }

    @Override
    public GenericResponse sendNewPincode(SendNewPincodeRequest request) {
        // Returns null; no pincode is sent.
        return null;
    }

    @Override
    public GenericResponse sendNewPincode(String carrierPhone, Long carrierId, String subscriptionId, Boolean resend) {
        // Returns null, whether or not resend is set.
        return null;
    }

    @Override
    public GenericResponse verifyPincode(String pincode) {
        // Returns null for any pincode.
        return null;
    }

    @Override
    public GenericResponse verifyPincode(String carrierId, String pincode) {
        // Returns null for any carrier and pincode.
        return null;
    }

    @Override
    public GenericResponse verifyPincode(VerifyPincodeRequest request) {
        // Returns null for any request.
        return null;
    }

    @Override
    public GenericResponse sendPincode(String carrierPhone, Long subscriptionId) {
        // Returns null; no pincode is sent.
        return null;
    }

    @Override
    public GenericResponse sendPincode(SendPincodeRequest request) {
        // Returns null for any request.
        return null;
    }

    @Override
    public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, String carrierPhone, String pincode,
            Long carrierId, String subscriptionId, Integer operatorId) {
        // Returns null, so no subscription is created from the pincode.
        return null;
    }

    @Override
    public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest request) {
        // Returns null for any request.
        return null;
    }

    @Override
    public String validatePromocode(String promoCode, String sdkAppId) {
        // Returns null for any promo code.
        return null;
    }

    @Override
    public ParsePhoneResponse findCarrier(String carrierPhone) {
        // Returns null for any phone number.
        return null;
    }

    @Override
    public SubscriptionResponse getGooglePlaySubscriptionHermes(Context context) {
        // Returns null rather than a response object.
        return null;
    }

    @Override
    public List<String> getAllGooglePlayActiveSubscriptions(Context context) {
        // A new empty list on each call, never null.
        return new ArrayList<String>();
    }

    @Override
    public Map<String, String> getUpdatedExternalBillingServerResponse() {
        // A new empty map on each call, never null.
        return new HashMap<String, String>();
    }

    @Override
    public Geolocation getGeolocationByIP(String ip) {
        // Returns null for any IP address.
        return null;
    }

    /**
     * The observer is told the user is not subscribed (Boolean.FALSE).
     */
    @Override
    public void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String carrierPhone,
            Long carrierId, String subscriptionId) {
        // Same as carrierSubscriptionCompleteFlow: answered at once on the caller's thread with a
        // null Observable.
        observer.update(null, Boolean.FALSE);
    }

    @Override
    public CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(Context context, String carrierPhone,
            String pincode, Long userId, String subscriptionId) {
        // Returns null; nothing is restored.
        return null;
    }

    @Override
    public GenericResponse syncSubscription(Context context, String phoneNumber, Long userId, String token) {
        // Returns null; nothing is synchronized.
        return null;
    }
}
