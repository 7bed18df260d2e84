/*
 * Entry screen that starts tracking and analytics, decides whether to show the splash or skip
 * ahead, then loads content and routes onward. onCreate sets up the install tracker, the push SDK
 * and a retry dialog. onStart posts a delayed fetchData call. fetchData either opens the cold
 * start screen or runs ContentLoader, whose callback opens New_MainActivity and, for
 * app-of-the-day intents, a Play Store page. callPlay and appId are set by handleIntent and
 * consumed by that callback. The static AndroidUtil.runningApp marks that the main screen has
 * already been started.
 */
package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.helper.ContentLoader;
import com.drabeza.android.maisapps.services.InstalledAppsToHermesPushService;
import com.drabeza.android.maisapps.util.AndroidUtil;
import com.drabeza.android.maisapps.util.Logger;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

public class SplashActivity extends Activity {

    private static final String TAG = "IDEIASAPPS SplashActivity";

	private Dialog alertDialog;
	private IdeiasApp ideiasApp;

    private final IHermesSDK hermesSDK = HermesSDKFactory
            .getHermesSDK();

    private ContentLoader contentLoader;
	private String appId;
	public MobileAppTracker mobileAppTracker = null;
	/**
	 * True only from an APP_OF_THE_DAY intent carrying "appId" until the success path opens the
	 * store listing and resets it.
	 */
	private boolean callPlay = false;
	/**
	 * Holds the delayed fetch posted in onStart, so that onDestroy can remove it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The tracker is built before the environment check so both branches can configure it.
		mobileAppTracker = new MobileAppTracker(this,
				getString(R.string.has_offers_advertiser_id),
				getString(R.string.has_offers_conversion_key));

		if (AndroidUtil.isProductionEnvironment()) {
			Crashlytics.start(this);
		} else {
			Logger.d(TAG, "HasOffers: Debug Mode");
			mobileAppTracker.setAllowDuplicates(true);
			mobileAppTracker.setDebugMode(true);
		}

		ideiasApp = IdeiasApp.getInstance(this);

		// isFirstRun is read here before onStart calls setFirstRunEnded, so the first launch
		// tracks an install and later launches track an update.
		if (ideiasApp.isFirstRun()) {
			mobileAppTracker.trackInstall();
		} else {
			mobileAppTracker.trackUpdate();
		}

		Intent intent = getIntent();

		// Intents whose action contains APP_OF_THE_DAY go through handleIntent, which may set
		// callPlay and appId.
		if (intent != null && intent.getAction().contains("APP_OF_THE_DAY")) {
			handleIntent(intent);
		} else {
			callPlay = false;
		}

		// App already running: go straight to the main screen
		if (AndroidUtil.runningApp && !callPlay) {
			Intent mainApp = new Intent(SplashActivity.this,
					New_MainActivity.class);
			startActivity(mainApp);
			// finish only schedules the close; execution continues, and because runningApp is true
			// the else branch below also calls fetchData.
			finish();
		}

		if (!AndroidUtil.runningApp) {
			setContentView(R.layout.splash);
			showSignatureOnLogInfo();
			Properties properties = new Properties();
			// Application icon used for notifications
			properties.setProperty("NOTIFICATION_ICON",
					String.valueOf(R.drawable.ic_launcher));
			boolean debug = !AndroidUtil.isProductionEnvironment();
			// Start the SDK
			hermesSDK.init(this, properties,
					this.getString(R.string.application_id),
					this.getString(R.string.sender), debug, null, null);

			String title = "Ops! Parece que você está sem conexão de internet.";
			String message = "Tentar novamente?";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// The dialog is only shown from onFailure when there is no old data. "Sim" retries
			// fetchData, the neutral button opens wireless settings, and cancelling finishes the
			// splash.
			builder.setTitle(title).setMessage(message)
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							fetchData();
						}
					})
					.setNeutralButton("Configurações", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent wifiSettingsIntent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(wifiSettingsIntent);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).setCancelable(true);
			alertDialog = builder.create();

		} else {
			// When the app is already running, no layout or dialog is created, so alertDialog
			// stays null.
			fetchData();
			finish();
		}
	}

	private void fetchData() {
		// When a cold start is needed, content loading is skipped and the category picker opens
		// instead.
		if (!ideiasApp.shouldCallColdstart()) {
			// The loader is created once and reused, so dialog retries and the delayed fetch share
			// the same callback.
			if (contentLoader == null) {
				contentLoader = new ContentLoader(this,
						new ContentLoader.Callback() {
							@Override
							public void onSuccess() {
								// On success, the service that pushes installed apps is started
								// before navigating.
								sendInstalledAppsToHermes();
								nextStep();
							}

							private void nextStep() {
								// The flag is set before starting New_MainActivity, so later
								// splashes in the same process skip creating another main screen.
								if (!AndroidUtil.runningApp) {
									AndroidUtil.runningApp = true;
									Intent mainApp = new Intent(
											SplashActivity.this,
											New_MainActivity.class);
									startActivity(mainApp);
								}

								if (callPlay) {
									callPlay = false;
									Intent playIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ appId));
									startActivity(playIntent);
									appId = null;
								}

								finish();
							}

							@Override
							public void onFailure(boolean hasOldData) {
								// With cached data, a failure still navigates like a success, but
								// the installed-apps service is not started.
								if (hasOldData) {
									nextStep();
								} else if (alertDialog != null) {
									// Without the dialog (the app was already running) the splash
									// has finished already.
									alertDialog.show();
								}
							}
						});
			}
			contentLoader.loadData();
		} else {
			Intent intent = new Intent(this, ColdStartCategoriesActivity.class);
			// NO_HISTORY keeps the cold start screen off the back stack once the user leaves it.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
		}
	}

	private void sendInstalledAppsToHermes() {
		Intent updateInstalledApps = new Intent(this,
				InstalledAppsToHermesPushService.class);
		startService(updateInstalledApps);

	}

	/**
	 * Este método imprime no log o hash SHA, em Base64, de cada signature do
	 * app.
	 */
	private void showSignatureOnLogInfo() {
		// Any exception from the package lookup or the digest is logged and not rethrown.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// A fresh "SHA" digest per signature, so each logged hash covers one signature
				// only.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.i(TAG,
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			Logger.e(TAG, "PackageInfo Exception" + e.toString());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		Logger.d(TAG, "resultCode in onResume = " + resultCode);
		// On every resume where Play Services is unavailable, the library's error dialog is shown
		// with request code 1.
		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil
					.getErrorDialog(resultCode, this, 1);
			dialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		FlurryDelegate.onStartSession(this);

		// start the hasoffers measurement here
		mobileAppTracker.setEventReferrer(getCallingPackage());
		// Each start counts as an "open" action, with the calling package as referrer.
		mobileAppTracker.trackAction("open");
		// end hasoffers measurement

		// Flurry Events
		// Primeira vez quem entra
		boolean firstRun = ideiasApp.isFirstRun();
		// firstRun is captured before it is cleared, so the event reports true only on the first
		// start.
		if (firstRun) {
			ideiasApp.setFirstRunEnded();
		}

		Map<String, String> params = Collections.singletonMap("PRIMEIRA VEZ",
				String.valueOf(firstRun));
		FlurryDelegate.logEvent("SPLASH - Abriu a Splash", params);

		// The notification event is logged only when the extra is present and non-empty.
		String notification = getIntent().getStringExtra("notification");
		// Verifica se é uma notificacao
		if (notification != null && !"".equals(notification)) {

			Map<String, String> params_notification = Collections
					.singletonMap("NOTIFICATION", notification);
			FlurryDelegate.logEvent("NOTIFICATION - Clicou no notification",
					params_notification);
		}

		// Fetch data after a short delay
		// This runs on every onStart after 1000 ms, so each return to the splash fetches again.
		// onDestroy removes it if it has not run yet.
		handler.postDelayed(new Runnable() {
			public void run() {
				Logger.d(TAG, "fetcing data from handler");
				fetchData();
			}
		}, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryDelegate.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismiss any pending task
		handler.removeCallbacksAndMessages(null);
		if (contentLoader != null) {
			// Stops the loader started by this activity.
			contentLoader.cancel();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the intent makes later getIntent calls, such as the one in onStart, see the
		// new extras.
		this.setIntent(intent);

		// callPlay is cleared before handleIntent, which sets it only for APP_OF_THE_DAY intents
		// with "appId". Other actions leave it false.
		callPlay = false; 

		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Actions without APP_OF_THE_DAY leave callPlay and appId unchanged.
		if (intent.getAction().contains("APP_OF_THE_DAY")) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("appId")) {
				this.appId = extras.getString("appId");
				// Overwrites the global flag from the extras; Bundle.getBoolean gives false when
				// the key is missing.
				AndroidUtil.runningApp = extras.getBoolean("runningApp");

				callPlay = true;
			} else {
				callPlay = false;
			}
		}
	}
}
