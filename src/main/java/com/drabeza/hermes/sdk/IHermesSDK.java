package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.activities.HermesWebView;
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
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.impl.util.Callback;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

/**
 * Public contract of the Hermes SDK. Fields here are implicitly public static final and methods
 * implicitly public abstract, so the public modifiers add nothing. A final on a parameter binds no
 * implementation. The declared IllegalArgumentException and InvalidParameterException are
 * unchecked, and the second extends the first, so callers are never forced to catch either. Many
 * calls come in pairs, one with an EventListener, Callback or Observer and one without. Keep both
 * members of a pair in step when a signature changes.
 */
public interface IHermesSDK {

    /**
     * Product type strings of Google Play billing. billingPurchase takes one of these as its type,
     * and billingQueryItems takes the same kind of value as itemType.
     */
    String PURCHASE_TYPE_INAPP = "inapp";
    /**
     * Subscription counterpart of PURCHASE_TYPE_INAPP.
     */
    String PURCHASE_TYPE_SUBS = "subs";

    /**
     * This method must be called in Application singleton context.
     * This method must be called once per app execution, better used to init Ads CPA Campaigns.
     *
     *
     * @param context   app context
     * @param listener
     */
    public void alive(Context context, EventListener listener);

    /**
     * This method must be called in Application singleton context.
     * This method must be called once per app execution, better used to init Ads CPA Campaigns.
     *
     *
     * @param context   app context
     * @param listener
     * @param keyPrefix prefix that will be set to the key
     * @param doAesEncryption true if key will be encrypted as AES or false if not
     */
    public void alive(Context context, String keyPrefix, boolean doAesEncryption, EventListener listener);

    /**
     * This method will register an offer on the backend and return the custom billing_app_done URL
     * that will track the offer and return it. It must be called after a subscription event is
     * created (carrier billing or google billing)
     *
     * @param context   application context
     * @param postUrl   the redirection url returned by the event request to open server
     * @param userId    userId used in your app to uniquely identify the user across apps
     * @param tag
     * @param listener
     */
    public void updatePost(final Context context, final String postUrl, final MID mID, final String userId, final String tag, final EventListener listener);

    /**
     *
     * This method will register an offer on the backend and return the custom billing_app_done URL
     * that will track the offer and return it. It must be called after a subscription event is
     * created (carrier billing or google billing)
     *
     * @param context   application context
     * @param postUrl   the redirection url returned by the event request to open server
     * @param userId    userId used in your app to uniquely identify the user across apps
     * @param tag
     */
    public void updatePost(Context context, String postUrl, MID mID, String userId, String tag);

    /**
     * This method tracks a hermes event.
     * Keep in mind that the hermes event is fired if and only if the user is not opt-out and
     * the appId matches what is found in the eventsMap. No hermes user, token or appId will
     * be created if the appId doesn't match what is setup from OpenServer.
     *
     * @param eventName name of event customized by your app
     * @param context   app context
     */
    public void trackEvent(Context context, String eventName);

    /**
     * This method is used to register an observable to be notified once the core load has sent
     * a response, whether it was a success or an error.
     *
     * @param context       app context
     * @param eventsEnum    event to register to
     */
    public void registerSyncBufferEvents(Context context, EventsEnum eventsEnum);

    /**
     * This method is used to log event only one time.
     * Context is needed to get MID and then push installed apps.
     * This executes a thread in background to handle the push.
     *
     * @param context       app context
     */
    public void logEvent(final Context context);

    /**
     * Will fill Inbox messages for application
     *
     * @param context       app context
     * @param status
     */
    public List<InboxMessage> getInboxMessages(final Context context, InboxMessageStatusEnum status);

    /**
     * Return the MID or Mobile ID composed of an identifier (IMEI) of the device, operator key
     * (IMSI), operator ID, brand, model, total RAM, total Memory, display resolution.
     * Obs1: It is required READ_PHONE_STATE and ACCESS_WIFI_STATE permissions.
     * Obs2: This might be a blocking method. Keep this in mind!
     *
     * @param context       app context
     * @return              the MID (see bean description)
     */
    public MID getMID(Context context);

    /**
     * Return the MID json or "" if different from IMEI or IMSI.
     *
     * @param context       app context
     * @return              the MID Json
     */
    public String getMIDJson(Context context);

    /**
     * This method will retrieve the user.
     *
     * @param context   app context
     */
    public UserObject getUser(Context context);

    /**
     * This method will retrieve the user.
     *
     * @param context   app context
     * @param listener
     */
    public UserObject getUser(Context context, EventListener listener);

    /**
     * Verify if the Subscription is already inactive.
     *
     * @param context   app context
     * @return          true = if it's inactice or false = still active
     */
    public boolean isGooglePlaySubscriptionExpiredLocal(Context context);

    /**
     * Set a specified timeout date to Google Subscriptions.
     * If the date is > now return true in validate method.
     *
     * @param context   app context
     * @param newTimeout
     */
    public void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date newTimeout);

    /**
     * This method calls the Play Store to verify if the Google Subscription is already inactive.
     *
     * @param context   app context
     * @return          true = if it's inactice or false = still active
     */
    public boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException;

    /**
     * Pushes the OS to open a WebView by passing it's URL.
     * It is required to pass an IHermesWebViewActivityForResult listener that will receive the event.
     *
     * @param listener  interface listener
     * @param url       url string
     */
    public void webView(HermesWebView.IHermesWebViewActivityForResult listener, String url);

    /**
     * This method will reset fields like postUrl, action, externalBillingUrl and receiver.
     * A new SMS listener is called which is tracking the Carrier Billing Request and syncing
     * if needed.
     *
     * @param context   app context
     */
    public void createBillingEvent(Context context, String externalBillingProductId);

    /**
     * This method will reset fields like postUrl, action, externalBillingUrl and receiver.
     * A new SMS listener is called which is tracking the Carrier Billing Request and syncing
     * if needed.
     *
     * @param context               app context
     * @param externalBillingUrl    the Billing URL for user
     */
    @Deprecated
    public void createBillingEvent(Context context, String externalBillingUrl, EventListener iEventListener);

    /**
     * This method initializes the subscriptions status, verify if it's already active, etc.
     *
     * @param context   app context
     */
    public void billingInit(Context context);

    /**
     * This method initiates the setup retrieving the googleAppId (if null) and the IBillingService
     * reference which is the connection to the Android server with all methods to access Google Play.
     * It call the OnIabSetupFinishedListener listener once it completes.
     *
     *
     * @param context       app context
     * @param googleAppId   the appId given by Google Play
     */
    public void billingStartSetup(Context context, String googleAppId, IabHelper.OnIabSetupFinishedListener listener);

    /**
     * This method will be called within onDestroy() method of every activity that implements
     * billing methods. It won't remove the connection but unlink local scopes
     *
     * @param context       app context
     */
    public void billingUnbind(Context context);

    /**
     *This function returns if Subscriptions are supported by the active IABHelper
     *
     *
     * @return            a boolean representing if subscriptions are supported
     */
    public boolean isSubscriptionsSupported();

    /**
     *This function generates a new request to Google Play to check which products are consumed
     * (same as not owned)
     *
     * @param listener            a listener called once response is sent by google
     */

    public void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener);

    /**
     * This method is called to consume the item in Google Servers, which return a Tag STATUS.
     * Be careful: if the subscription is active and you consume it, it will be canceled.
     *
     * @param context           app context
     * @param tokenStoreId      token to be consumed
     *
     * @return              An int containing 0 = if is ok, 1 = billing is not supported,
     *                      2 = null tokenStoreId, 3 = error consuming or -1 = if user not own
     *                      any subscription.
     */
    public int billingConsumeItem(Context context, String tokenStoreId);

    /**
     * This method is used to purchase an Item the Google Billing Service.
     *
     * @param activity              the working activity (currently on)
     * @param sku                   the sku of the item wantd to buy
     * @param requestCode           the request code of the purchase flow
     * @param extraData             extra data sent with the purchase
     * @param adTracker             the mat tracker containing the measure to be tracked
     */
    public void billingLaunchPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData, MobileAppTracker adTracker);

    /**
     * This method is used to purchase an Item the Google Billing Service.
     *
     * @param activity              the working activity (currently on)
     * @param productId             the id of the product the user wants to purchase
     * @param type                  the product type (inapp or subs)
     * @param externalBillingUrl    the Url to be called to keep track and send it back to HermesSDK
     */
    public void billingPurchase(Activity activity, String productId, String type, String externalBillingUrl);

    /**
     * This method is used to call hermes backend to inform the success of a operation submitted to Google Billing.
     * It is called automatically if the activityResult is right.
     * Be careful: if the subscription is active and you consume it, it will be canceled.
     *
     * @param context       app context
     * @param requestCode   request code received from startIntentSenderForResult
     * @param resultCode    resultcode sent by google services
     * @param intent        data sent from google services
     */
    public void billingSuccess(Context context, int requestCode, int resultCode, Intent intent);

    /**
     * This method is used to call hermes backend to inform the success of a operation submitted to Google Billing.
     * It is called automatically if the activityResult is right.
     * Be careful: if the subscription is active and you consume it, it will be canceled.
     *
     * @param context       app context
     * @param requestCode   request code received from startIntentSenderForResult
     * @param resultCode    resultcode sent by google services
     * @param intent        data sent from google services
     * @param callback      called once an action completes
     */
    void billingSuccess(Context context, int requestCode, int resultCode, Intent intent, Callback<BillingPostResponse> callback);

    /**
     * This method is called to parse all response backs to check IabResult.ok() and return the values
     * of Purchase to be used as ConsumeOwnedProduct, etc.
     * It is called automatically if the activityResult is right.
     *
     * @param context       current context
     * @param requestCode   request code sent to Google Services
     * @param resultCode    result code sent by Google Services including its constants
     * @param intent        data intent sent by google services
     *
     * @return              a boolean which will be true if consume is ok
     */
    public boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent intent);

    /**
     * This method queries the SKUS it is from a specific app in Play Store
     *
     * @param context       current activity
     * @param itemType      the itemType (INAPP or SUBS)
     * @param skus          a list of SKU
     *
     * @return              a map containing SKU->PRICE
     */
    public Map<String, String> billingQueryItems(Context context, String itemType, ArrayList<String> skus);

    /**
     * This method will call the service and return if it's configured and if it requires
     * projection or not.
     *
     * @param context   app context
     * @param event     the event eg: google billing
     */
    public int getUnregisteredEventsCount(Context context, EventsEnum event);

    /**
     * Takes only an on/off flag and a tag. No result reports whether the setting took effect.
     */
    public void billingEnableDebugLogging(boolean enable, String tag);

    /**
     * Returns the ScenarioV2 or null if will be requested from server.
     */
    public ScenarioV2 getScenarioV2(Context context);

    /**
     * Returns the ScenarioV2 json or null if will be requested from server.
     */
    public String getScenarioV2Json(Context context);

    /**
     * This method must be called in Application singleton context.
     * This method must be called once per app execution, better used to init Ads CPA Campaigns.
     * This method is going to check if the key is valid or not from the server.
     *
     * @param context   app context
     * @param cpa       if cpa should be loaded
     * @param appId     app id
     * @param conversionKey     key to measure ad conversion.
     * @param extraParameters this is going to be merged with AD's POST
     */
    public void init(final Context context, final Properties props, final String appId, final String conversionKey,
                     final boolean cpa, final Map<String, String> extraParameters, String keyPrefix);

    /**
     * This method must be called in Application singleton context.
     * This method must be called once per app execution, better used to init Ads CPA Campaigns.
     *
     *
     * @param context   app context
     * @param cpa       if cpa should be loaded
     * @param appId     app id
     * @param conversionKey     key to measure ad conversion.
     * @param extraParameters this is going to be merged with AD's POST
     */
    public void init(final Context context, final Properties props, final String appId, final String conversionKey, final boolean cpa,
                     final Map<String, String> extraParameters, String keyPrefix, ScenarioV2 scenarioV2, InstallEventListener listener);

    /**
     * This method must be called in Application singleton context.
     * This method must be called once per app execution, better used to init Ads CPA Campaigns.
     *
     *
     * @param context   app context
     * @param cpa       if cpa should be loaded
     * @param appId     app id
     * @param conversionKey     key to measure ad conversion.
     * @param decentralized
     * @param extraParameters this is going to be merged with AD's POST
     */
    public void init(final Context context, final Properties props, final String appId, final String conversionKey, final boolean cpa,
                     final Map<String, String> extraParameters, String keyPrefix, ScenarioV2 scenarioV2, InstallEventListener listener, boolean decentralized);



    /**
     * Parameter-object form of the positional init overloads above. Each positional overload
     * extends the previous one with trailing arguments, so grouping them in InitObject lets a
     * setting be added without yet another overload.
     */
    public void init(final InitObject initObject);

    /**
     * Checks the same appId and conversionKey pair that init takes. The outcome is reported
     * through the listener.
     */
    public void validateKey(String appId, String conversionKey, EventListener listener);

    /**
     * Returns void and takes no listener, so the result of the check never reaches the caller
     * through this signature.
     */
    public void validateKey(String appId, String conversionKey);

    /**
     * This method is going to check for minimal permission requirements, connectivity and even
     * for CPA campaigns full info.
     *
     * @param activity   app activity if CPA needs to be found out
     */
    public void startSession(final Activity activity);

    /**
     * Deprecated, with the price passed as a String. googlePlayBilling and the
     * createANewCarrierSubscription and carrierSubscriptionCompleteFlow methods carry documented
     * contracts for billing.
     */
    @Deprecated
    public void carrierBilling(Activity activity, String eventName, String eventDescription, String callbackUrl, String message, String price);

    /**
     * This method will create an event on Carrier with action create.
     *
     * @param activity           The current context to bind the purchase
     * @param productId          The product id for the purchasable product (same as in Hermes)
     * @param productName        The name of the application (same as in Hermes)
     * @param price              The price without the currency symbol (same as in Hermes)
     * @param currency           The 3 digits currency (same as in Hermes)
     */
    public void googlePlayBilling(Context activity, String productId, String productName, String price, String currency, EventListener eventListener);

    /**
     * Allows the client to send a feedback to hermes-services for a given beacon. Check Hermes documentation for more
     * details.
     *
     * @param context   app context
     * @param eventId   the event to which this feedback is associated
     * @param comment   the comment entered by the user
     * @param fullName  user's name (if provided, may be null)
     * @param email     user's email (if provided, may be null). Used in case the client wants to be contacted back.
     * @param rating    general rating given by user
     */
    public void feedback(final Context context, final int eventId, final int rating, final String comment,
                         final String fullName, final String email);

    /**
     * Allows the client to send a feedback to hermes-services for a given beacon. Check Hermes documentation for more
     * details.
     *
     * @param context   app context
     * @param eventId   the event to which this feedback is associated
     * @param comment   the comment entered by the user
     * @param fullName  user's name (if provided, may be null)
     * @param email     user's email (if provided, may be null). Used in case the client wants to be contacted back.
     * @param rating    general rating given by user
     * @param listener
     */
    public void feedback(final Context context, final int eventId, final int rating, final String comment,
                         final String fullName, final String email, final EventListener listener);

    /**
     * Takes no Context, unlike billingInit and billingStartSetup, so a call can't supply any state
     * for the answer.
     */
    public boolean isBillingInitiated();



    /**
     * @deprecated
     * This method is used to verify if Google Billing Services is still active.
     * It will persist the new state on Google Shared Preferences including the new
     * value expired or active and the new date until it is valid
     *
     * @param context       app context
     *
     * @return              a boolean being true/success and false/failure
     */
    @Deprecated
    public boolean isCarrierBillingSubscriptionExpiredLocal(Context context);

    /**
     * @deprecated
     * This method is used to verify if Google Billing Services is still active.
     * It will persist the new state on Google Shared Preferences including the new
     * value expired or active and the new date until it is valid
     *
     * @param context   app context
     *
     * @return          a boolean being true/success and false/failure
     */
    @Deprecated
    public boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean check);

    /**
     * This method is used to set the date timeout of the Carrier Billing Expiration
     * date. If the date passes, it will be verified against the current date.
     *
     * @param context   app context
     * @param newTimeout  date
     */
    @Deprecated
    public void setCarrierBillingSubscriptionTimeoutDate(Context context, Date newTimeout);

    /**
     * This method is used to synchronize a Carrier Billing Subscription from server
     * to user device. It will register a token to this user.
     *
     * @param context app Context where the lib is being integrated
     * @param phoneNumber user's phone number which made the subscription on carriers.
     * @param userId id of the user
     * @param token unique token generated for the user
     */
    public CarrierSubscriptionInformation syncCarrierSubscription(Context context, String phoneNumber, Long userId, String token);

    /**
     * This method checks a Carrier Billing Subscription from server.
     *
     * @param context app Context where the lib is being integrated
     * @param phoneNumber user's phone number which made the subscription on carriers.
     * @return the subscription of the user
     */
    public SubscriptionResponse getSubscription(Context context, String phoneNumber);

    /**
     * This method cancels a Carrier Billing Subscription from server.
     *
     * @param context app Context where the lib is being integrated
     * @param phoneNumber user's phone number which made the subscription on carriers.
     * @param operatorId carrier id
     * @param token unique token generated for the user
     * @return SUCCESS - if cancel succeed
     *          ERROR - if cancel couldn't succeed
     *          INVALID_SUBSCRIPTION - if subscription is already inactive
     *          SUBSCRIPTION_NOT_FOUND - if no subscription was found.
     */
    public CarrierCancelResponse cancelCarrierSubscription(Context context, String phoneNumber, Long operatorId, String token);

    /**
     * This method communicates to hermes that we want to create a new subscription.
     *
     * @param productId id of the product
     * @param userId id of the user
     * @param currency currency of the value
     * @param value price of the subscription
     */
    @Deprecated
    public CreateSubscriptionResponse createANewCarrierSubscription(String productId, Long userId, CurrencyEnum currency, Float value) throws IllegalArgumentException;

    /**
     * This method communicates to hermes that we want to create a new subscription.
     * Hermes will reply with one of those status:
     *
     * SYNC_ACTION or BILLING_ACTION.
     *
     * If server replies with sync action: we should explain our user that something went wrong and
     * he/she should retry to subscribe himself.
     *
     * If server replies with BILLING_ACTION now, we should call Hermes and subscriptionObject is the
     * parameter we should use.
     *
     * If the subscription is already active, and no change was made, then return a SubscriptionObject
     * containing success. If not a new event will be created and keep the status pending while
     * generating parameters for builder.
     *
     * @param request CreateSubscriptionRequest object defined in hermes-services
     * @return CreateSubscriptionReponse containing SubscriptionCreatedObject or error code
     */
    @Deprecated
    public CreateSubscriptionResponse createANewCarrierSubscription(CreateSubscriptionRequest request) throws IllegalArgumentException;

    /**
     * This method communicates to hermes that we want to create a new carrier subscription.
     *
     * @param request the pojo with all necessary params
     * @return the created subscription or error code
     */
    public CreateCarrierSubscriptionResponse createANewCarrierSubscription(CreateCarrierSubscriptionRequest request) throws IllegalArgumentException;

    /**
     * Only after returning from #createANewCarrierSubscription method, we can start here the complete flow process.
     *
     * @param context app Context where the lib is being integrated
     * @param observer notified with the result of the flow
     * @param carrierPhone user's phone number
     */
    public void carrierSubscriptionCompleteFlow(Context context, Observer observer, String carrierPhone, Long carrierId, String subscriptionId, Integer providerId) throws IllegalArgumentException;

    /**
     * Only after returning from #createANewCarrierSubscription method, we can start here the complete flow process.
     *
     * @param context app Context where the lib is being integrated
     * @param request  the pojo with all necessary body
     */
    public void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest request) throws IllegalArgumentException;

    /**
     * Returns the scenario.
     *
     * @param context 	application context
     */
    @Deprecated
    Scenario getScenario(Context context);

    /**
     * This method checks userId, phone from hermes-db on server causing a new SMS to be sent to
     * partnerPhone with provided pincode.
     *
     * This is triggered based on pattern sent on first request and verified again here.
     *
     * @param request userId and phone which made the subscription on carriers.
     *
     * @return SUCCESS - if new pincode was created and reissued
     */
    GenericResponse sendNewPincode(SendNewPincodeRequest request) throws InvalidParameterException;



    /**
     * This method checks userId, phone from hermes-db on server causing a new SMS to be sent to
     * partnerPhone with provided pincode.
     *
     * This is triggered based on pattern sent on first request and verified again here.
     *
     * @param carrierPhone user's phone number which made the subscription on carriers.
     * @param carrierId carrier id
     * @return SUCCESS - if new pincode was created and reissued
     */
    GenericResponse sendNewPincode(String carrierPhone, Long carrierId, String subscriptionId, Boolean resend) throws InvalidParameterException;

    /**
     * This method checks hermes_id and pincode from hermes-db to allow user with token to
     * enjoy the service.
     *
     * @param pincode user's typed pincode for verification
     * @return SUCCESS - if user can now enjoy the service now
     *          ERROR - if any error occured, code and message is provided
     */
    GenericResponse verifyPincode(String pincode) throws InvalidParameterException;

    /**
     * This method checks hermes_id and pincode from hermes-db to allow user with token to
     * enjoy the service.
     *
     * @param carrierId carrier id
     * @param pincode user's typed pincode for verification
     * @return SUCCESS - if user can now enjoy the service now
     *          ERROR - if any error occured, code and message is provided
     */
    GenericResponse verifyPincode(String carrierId, String pincode) throws InvalidParameterException;

    /**
     * This method checks hermes_id and pincode from hermes-db to allow user with token to
     * enjoy the service.
     *
     * @param request PincodeVerifyRequest object defined in hermes-services.
     * @return SUCCESS - if user can now enjoy the service now
     *          ERROR - if any error occured, code and message is provided
     */
    GenericResponse verifyPincode(VerifyPincodeRequest request) throws InvalidParameterException;

    /**
     * @deprecated
     * This method checks userId, phone from hermes-db on server causing a new SMS to be sent to
     * partnerPhone with provided pincode.
     *
     * This is triggered based on pattern sent on first request and verified again here.
     *
     * @param carrierPhone user's phone number which made the subscription on carriers.
     * @param subscriptionId id of the subscription
     * @return SUCCESS - if new pincode was created and reissued
     */
    @Deprecated
    GenericResponse sendPincode(String carrierPhone, Long subscriptionId) throws InvalidParameterException;

    /**
     * @deprecated
     * This method checks userId, phone from hermes-db on server causing a new SMS to be sent to
     * partnerPhone with provided pincode.
     *
     * This is triggered based on pattern sent on first request and verified again here.
     *
     * @param request user's id and phone. userId unique token generated for the user
     * @return SUCCESS - if new pincode was created and reissued
     */
    @Deprecated
    GenericResponse sendPincode(SendPincodeRequest request) throws InvalidParameterException;


    /**
     * This method subscribe the user by checking the pincode previous sent by app.
     *
     * @param context app Context where the lib is being integrated
     * @param carrierPhone user's phone number
     * @param pincode user number
     * @param carrierId user id was generated on previous call
     * @param subscriptionId subscription was generated on previous call
     * @param operatorId carrier id provided on previous call
     */
    public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, String carrierPhone, String pincode, final Long carrierId, String subscriptionId, Integer operatorId) throws IllegalArgumentException;


    /**
     * This method subscribe the user by checking the pincode previous sent by app.
     *
     *
     * @param context app Context where the lib is being integrated
     * @param request the pojo with all params
     */
    CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest request) throws IllegalArgumentException;

    /**
     * Validates a promo code and returns a description of its benefits. Null if the promo code is invalid.
     *
     * @param promoCode   promo code to be validated.
     * @param sdkAppId    app sdk id.
     *
     * @return a description of the promo code benefits or null if the promo code is invalid.
     */
    public String validatePromocode(String promoCode, String sdkAppId) throws InvalidParameterException;

    /**
     * This method will verify who is the carrier phone. It is required to have at least the area
     * code and the whole phone number.
     *
     * @param carrierPhone the phone like +55 11 - xxxx-xxxx
     *
     * @return              a response containing carrier, status of phone, etc.
     *                      Otherwise null value.
     */
    public ParsePhoneResponse findCarrier(String carrierPhone);


    /**
     * Returns the google play subscription object
     *
     * @param context
     *          the current Android context
     *
     * @return the google play subscription
     */
    public SubscriptionResponse getGooglePlaySubscriptionHermes(Context context);

    /**
     * Returns the active google play subscriptions
     *
     * @param context
     *          the current Android context
     *
     * @return the active google play subscriptions
     */
    public List<String> getAllGooglePlayActiveSubscriptions(Context context);


    /**
     * Takes no arguments, and the map has no documented keys. Callers must handle any expected key
     * being absent.
     */
    public Map<String,String> getUpdatedExternalBillingServerResponse();


    /**
     * The address is passed as a plain String, and no checked exception is declared.
     */
    public Geolocation getGeolocationByIP(String ip);

    /**
     * Returns messages count and handle status
     *
     * @param context
     *          the current Android context
     *
     * @param status,
     *
     * @return messages count
     */
    public int getMessagesCount(Context context, InboxMessageStatusEnum status);

    /**
     * Update message status
     *
     * @param context
     *          the current Android context
     *
     * @param messageId,
     *
     * @param status,
     */
    public void updateMessageStatus(Context context, String messageId, InboxMessageStatusEnum status);

    /**
     * Restore counterpart of carrierSubscriptionCompleteFlow. It takes the same Observer, phone,
     * carrierId and subscriptionId, but no providerId. It returns nothing, so results reach the
     * caller only through the Observer.
     */
    public void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String carrierPhone, Long carrierId, String subscriptionId) throws IllegalArgumentException;

    /**
     * Restore counterpart of subscribeByPincode. It returns the flow response directly. The fourth
     * argument is userId where subscribeByPincode has carrierId, and there is no operatorId.
     */
    public CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(Context context, String carrierPhone, String pincode, Long userId, String subscriptionId) throws IllegalArgumentException;

    /**
     * Reports that the push identified by pushId was opened. The overload below adds a listener
     * for the outcome.
     */
    public void pushOpen(Context context, String pushId);

    public void pushOpen(Context context, String pushId, EventListener listener);

    /**
     * Reports receipt of a push. It is a separate call from pushOpen, so opening a push does not
     * report receipt through this method.
     */
    public void pushReceived(Context context, String pushId);

    public void pushReceived(Context context, String pushId, EventListener listener);

    /**
     * Takes the same arguments as syncCarrierSubscription but returns a GenericResponse instead of
     * CarrierSubscriptionInformation.
     */
    public GenericResponse syncSubscription(Context context, String phoneNumber, Long userId, String token);

    /**
     * scenarioId is a boxed Integer, so a null can be passed. Nothing in the signature rules it
     * out.
     */
    public UpdatePostResponse updateScenario(Context context, Integer scenarioId);

}
