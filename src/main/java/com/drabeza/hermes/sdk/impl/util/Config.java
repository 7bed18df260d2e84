/*
 * Holds the SDK's shared constants: server endpoints and path templates, time unit sizes,
 * preference keys and log tags. Two statics are mutable and are set by init at startup. Until init
 * runs, notificationIcon is 0 and this class has saved no application ids. init reads the icon
 * from the supplied Properties and copies two optional string resources of the host app into the
 * SharedPreferences file named by SHARED_PREFERENCES_AD_DRABEZA.
 */
package com.drabeza.hermes.sdk.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Config {

    public static final String VERSION = "2.10.3";

    /**
     * Not final, so init can reassign it at runtime; readers see whatever value was last written.
     */
    public static String urlHermesProd = "https://ad.sdkvendor.example/api";
    public static final String URL_HERMES_HOMOLOG = "http://203.0.113.10:4767/api";
    /**
     * Host and port only, with no scheme or path, unlike URL_HERMES_HOMOLOG.
     */
    public static final String HERMES_URL = "203.0.113.10:4767";

    /**
     * 60 × 60 × 1000 = 3,600,000.
     */
    public static final long MILLISECONDS_IN_AN_HOUR = 3600000L;
    public static final long MILLISECONDS_IN_A_DAY = 86400000L; // 24 * 3600 * 1000
    /**
     * 60 × 1000 = 60,000.
     */
    public static final long MILLISECONDS_IN_A_MINUTE = 60000L;

    /**
     * The V2 variants differ only in the leading version segment, 1.1 instead of 1.0.
     */
    public static final String URL_HERMES_INSTALL = "/1.0/user";
    public static final String URL_HERMES_INSTALL_V2 = "/1.1/user";
    /**
     * Ends in a slash, unlike URL_HERMES_INSTALL, so text appended to it starts a new path
     * segment.
     */
    public static final String URL_HERMES_API = "/1.0/user/";
    public static final String URL_HERMES_API_V2 = "/1.1/user/";
    /**
     * Entries ending in "?" are prefixes for a query string, so parameters go directly after them.
     */
    public static final String URL_HERMES_OPEN = "/open?";
    public static final String URL_HERMES_PUSH_OPEN = "/push/open?";
    public static final String URL_HERMES_BILLING_OLD = "/billing?";
    public static final String URL_HERMES_BANNER = "/banner?";
    public static final String URL_HERMES_FEEDBACK = "/feedback";
    public static final String URL_HERMES_CLICK = "/api/click";
    public static final String URL_HERMES_EVENT = "/event?";
    public static final String URL_HERMES_GOOGLE_PLAY = "/subscription/google";
    public static final String URL_HERMES_CARRIER_BILLING = "/subscription/carrier";
    public static final String URL_HERMES_GET_SUBSCRIPTION = "/subscription/";
    public static final String URL_HERMES_GET_ALL_SUBSCRIPTIONS = "/subscriptions";

    /**
     * The {userId} segment is spelled exactly as USER_ID_PLACEHOLDER, so replacing that one token
     * fills in these templates.
     */
    public static final String URL_HERMES_LIST_INBOX = "/1.1/user/{userId}/messages";
    public static final String URL_HERMES_GET_INBOX_MESSAGE = "/1.1/user/{userId}/messages/{messageId}";
    public static final String URL_HERMES_SYNCHRONIZE_INBOX = "/1.1/user/{userId}/messages/";

    public static final String USER_ID_PLACEHOLDER = "{userId}";

    public static final String LANDING_PAGE_URL = "http://lp.sdkvendor.example/";

    /**
     * The _OLD constants keep the 1.0 path of an operation next to its newer 1.1 path.
     */
    public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_OLD = "/1.0/user/{userId}/subscription/carrier/create";
    public static final String PATH_CREATE_CARRIER_SUBSCRIPTION = "/1.1/user/{userId}/subscription/carrier/billing";
    public static final String PATH_CARRIER_SYNC = "/1.0/user/{userId}/subscription/carrier/sync";
    public static final String PATH_CARRIER_SEND_PINCODE = "/1.1/user/{userId}/subscription/carrier/sendPincode";
    public static final String PATH_CARRIER_SEND_PINCODE_OLD = "/1.0/user/{userId}/subscription/carrier/sendPincode";
    public static final String PATH_CARRIER_VERIFY_PINCODE = "/1.0/user/{userId}/subscription/carrier/verifyPincode";
    public static final String PATH_CANCEL_CARRIER_SUBSCRIPTION = "/1.1/user/{userId}/subscription/carrier/cancel";
    public static final String PATH_FIND_CARRIER_SERVICE = "/1.0/services/findCarrier";
    /**
     * Holds two placeholders; {promocode} has no matching constant in this class.
     */
    public static final String PATH_VALIDATE_PROMOCODE = "/1.1/user/{userId}/promocode/validate/{promocode}";
    public static final String PATH_VALIDATE_KEY = "/1.1/services/subscription/validateKey";
    public static final String PATH_GEOLOCATION_SERVICE = "/1.0/services/geolocationByIP";
    public static final String PATH_GET_SUBSCRIPTION_BY_EXTERNAL_PRODUCT_ID = "/1.0/user/{userId}/subscription/{externalProductId}";

    /**
     * Year-month-day, a literal T, then hour and minute, then a literal Z. There are no seconds,
     * and the quoted Z is fixed text rather than a parsed time zone.
     */
    public static final String GOOGLE_BILLING_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm'Z'";

    public static final String COMPLEX_PREFERENCES_MID = "mid";
    public static final String COMPLEX_PREFERENCES_SCENARIO = "scenario";
    public static final String COMPLEX_PREFERENCES_GOOGLE_PLAY_ACTIVE_SUBSCRIPTIONS = "googlePlayActiveSubscriptions";
    public static final String COMPLEX_PREFERENCES_SCENARIO_V2 = "scenarioV2";

    /**
     * Used as the android.util.Log tag by InboxDao.
     */
    public static final String HERMES_TAG = "Hermes";
    public static final String SDK_TAG = "test-app-admovile";

    /**
     * Name of the preferences file that init writes both application ids into, opened with
     * MODE_PRIVATE.
     */
    public static final String SHARED_PREFERENCES_AD_DRABEZA = "mypref";
    public static final String SHARED_PREFERENCES_URL = "url";
    public static final String SHARED_PREFERENCES_LAST_OPEN_TIME = "lastOpenDate";
    public static final String SHARED_PREFERENCES_LAST_UPDATE_TIME = "lastUpdateDate";
    public static final String SHARED_PREFERENCES_INSTALL = "install";
    public static final String SHARED_PREFERENCES_UTM_CAMPAIGN = "utm_campaign";
    public static final String SHARED_PREFERENCES_REFERRER = "referrer";
    public static final String SHARED_PREFERENCES_APPLICATION_VERSION_CODE = "appVersionCode";
    public static final String SHARED_PREFERENCES_USER_ID = "userId";
    public static final String SHARED_PREFERENCES_APPLICATION_ID = "applicationId";
    /**
     * These two are resource names looked up by init; the SHARED_PREFERENCES_ counterparts below
     * are the keys their values are saved under.
     */
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    public static final String SBS_APPLICATION_ID = "SBS_APPLICATION_ID";
    public static final String SHARED_PREFERENCES_FACEBOOK_APP_ID = "facebookAppId";
    public static final String SHARED_PREFERENCES_SBS_APPLICATION_ID = "SBSApplicationId";
    /**
     * Resource type passed to getIdentifier, so init only finds string resources with those names.
     */
    public static final String RESOURCES_STRING_TYPE = "string";
    public static final String SHARED_PREFERENCES_GCM_REGISTRATION_ID = "gcmRegistrationId";
    public static final String SHARED_PREFERENCES_SENDER_ID = "senderId";

    public static final String SHARED_PREFERENCES_BACKUP_AGENT_KEY = "backupAgentKey";

    public static final String SHARED_PREFERENCES_GOOGLE_PLAY_ID = "googlePlayProdExtID";
    public static final String SHARED_PREFERENCES_GOOGLE_PLAY_TOKEN = "googlePlayToken";
    public static final String SHARED_PREFERENCES_GOOGLE_BILLING_EXPIRATION_DATE = "googlePlayBillingExpDate";

    public static final String SHARED_PREFERENCES_CARRIER_BILLING_EXPIRATION_DATE = "carrierBillingExpDate";
    public static final String SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE = "carrierBillingPinCode";

    public static final String SHARED_PREFERENCES_LATEST_INBOX_INSERT_TIME = "latestInboxInsertTime";

    /**
     * 0 until init runs with non-null properties; after that it holds a drawable resource id.
     */
    public static int notificationIcon = 0;

    /**
     * Switches the production URL to HTTPS if requested, reads the notification icon
     * from the given properties and saves the Facebook and SBS application ids
     * from the string resources in SharedPreferences.
     * 
     * @param mContext
     */
    public static void init(Context mContext, Properties appProperties, boolean useHTTPSProtocol) {

        // Only a true flag touches urlHermesProd; false leaves its current value as it is.
        if (useHTTPSProtocol) {
            Config.urlHermesProd = "https://ad.sdkvendor.example/api";
        }

        if (appProperties != null) {
            // A missing NOTIFICATION_ICON falls back to the platform's ic_dialog_alert drawable. A
            // present but non-numeric value makes Integer.parseInt throw NumberFormatException,
            // which init does not catch. With null appProperties the previous icon is kept.
            Config.notificationIcon = appProperties.getProperty("NOTIFICATION_ICON") == null ? android.R.drawable.ic_dialog_alert
                    : Integer.parseInt(appProperties.getProperty("NOTIFICATION_ICON"));
        }

        // Saving FACEBOOK_APP_ID from strings in SharedPreferences
        int facebookAppIdId = mContext.getResources().getIdentifier(Config.FACEBOOK_APP_ID, RESOURCES_STRING_TYPE,
                mContext.getPackageName());
        // getIdentifier returns 0 when the app defines no such string, so this step is skipped and
        // nothing is written.
        if (facebookAppIdId != 0) {
            String hermesFacebookAppId = mContext.getResources().getString(facebookAppIdId);
            // Blank or whitespace-only values are not saved, so an id stored by an earlier run
            // stays in place.
            if (hermesFacebookAppId != null && hermesFacebookAppId.trim().length() > 0) {
                SharedPreferences sharedPrefs = mContext
                        .getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
                // commit writes synchronously on the calling thread, and its boolean result is
                // ignored.
                sharedPrefs.edit().putString(SHARED_PREFERENCES_FACEBOOK_APP_ID, hermesFacebookAppId).commit();
            }
        }

        // Saving SBS_APPLICATION_ID from strings in SharedPreferences
        int SBSApplicationIdId = mContext.getResources().getIdentifier(Config.SBS_APPLICATION_ID, RESOURCES_STRING_TYPE, mContext.getPackageName());
        // Same lookup and save as above for the second id, under its own preference key.
        if (SBSApplicationIdId != 0) {
            String hermesSBSApplicationId = mContext.getResources().getString(SBSApplicationIdId);
            if (hermesSBSApplicationId != null && hermesSBSApplicationId.trim().length() > 0) {
                SharedPreferences sharedPrefs = mContext.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
                sharedPrefs.edit().putString(SHARED_PREFERENCES_SBS_APPLICATION_ID, hermesSBSApplicationId).commit();
            }
        }

    }

}
