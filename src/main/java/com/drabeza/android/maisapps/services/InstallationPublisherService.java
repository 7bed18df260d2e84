/*
 * Publishes the user's app activity to the web, handling one intent at a time on an IntentService
 * worker thread. Unless the profile visibility is private, it asks ApplicationHelper for the
 * install diff, adds a sample entry when the intent carries a true "mock" extra, and posts a
 * non-empty diff through SocialHelper. It then loads the full app list from the repository, merges
 * it with the install and uninstall events kept in AppDatabase, and posts the merged list, so the
 * diff post comes before the full-list post.
 */
package com.drabeza.android.maisapps.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.helper.ApplicationHelper;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppFlagedTO;
import com.drabeza.android.maisapps.helper.beans.GoogleAppList;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>InstallationPublisherService</code> publishes newly installed applications to the web. Also obtains from
 * application repository the full installed apps list and publishes it together with the install events.
 */
public class InstallationPublisherService extends IntentService {
	
	private static final String TAG = "IDEIASAPPS InstallationPublisherService";

	public InstallationPublisherService() {
		super(TAG);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.i(TAG, "onHandleIntent " + intent);
		
		IdeiasApp ideiasApp = IdeiasApp.getInstance(this);
		// With a private profile the service returns early and publishes neither the diff nor
		// the full list.
		if (ideiasApp.getProfileVisibility() == IdeiasApp.PREFS_PROFILE_VISIBILITY_PRIVATE){
			return;
		}
		
		//Mocking the InstalledApps data
		Bundle extras = intent.getExtras();
		// A missing extras bundle or an absent key leaves mock false, so a plain intent never
		// takes the sample path.
		boolean mock = extras != null && extras.getBoolean("mock");
		List<GoogleAppTO> appsDiff = ApplicationHelper.getAppsDiff(this);
		// The sample is added only when the real diff is empty, and it is stamped with the current
		// time, which makes the post below run.
		if (appsDiff.size() == 0 && mock){
			Logger.i(TAG, "onHandleIntent diff=0 MOCKING ");
			GoogleAppTO app = new GoogleAppTO();
			app.setId("com.instagram.android");
			app.setName("Instagram");
			app.setTimestamp(System.currentTimeMillis());
			appsDiff.add(app);
		} else {
			Logger.i(TAG, "onHandleIntent diff: " + appsDiff.size() );	
		}

		//Post data to the web
		if (!appsDiff.isEmpty()) {
			SocialHelper.postAppsInstalled(appsDiff,ideiasApp);
		}
		
		//Get data from Repository
		GoogleAppList allApps = ApplicationHelper.load(this);

		// If load returns null, the full-list post is skipped even though the diff may already
		// have been posted.
		if (allApps != null) {
			// Merge the apps with the install events stored in the DB and send it to the web
			List<GoogleAppTO> apps = allApps.getApps();
			List<GoogleAppFlagedTO> eventApps = diffAppsBeforeSend(apps);
			SocialHelper.postAllMyApp(eventApps,this);
		}
	}

	/**
	 * Builds the merged list in three runs. First come repository apps that have a stored install
	 * event, carrying that event and its inApp flag. Next come the remaining repository apps, with
	 * event NOT_SET and inApp false. Last comes every stored uninstall record as stored. For
	 * example, repository {a,b}, installed rows {b} and uninstalled rows {c} give [b (event from
	 * DB), a (NOT_SET), c].
	 */
	private List<GoogleAppFlagedTO> diffAppsBeforeSend(List<GoogleAppTO> userApps) {
		Map<String, GoogleAppTO> map = new HashMap<String, GoogleAppTO>();
		for (GoogleAppTO googleAppTO : userApps) {
			// Ids are the keys, so a repeated id keeps the last app in the list.
			map.put(googleAppTO.getId(), googleAppTO);
		}

		AppDatabase db = new AppDatabase(getApplicationContext());
		List<GoogleAppFlagedTO> eventApps = new ArrayList<GoogleAppFlagedTO>();
		List<GoogleAppFlagedTO> installedApps = db.getInstalledApps();
		List<GoogleAppFlagedTO> uninstalledApps = db.getUinstalledApps();
		if (installedApps != null) {
			for (int i=0; i < installedApps.size(); i++) {
				if (map.containsKey(installedApps.get(i).getId())) {
					GoogleAppTO to = map.get(installedApps.get(i).getId());
					GoogleAppFlagedTO app = new GoogleAppFlagedTO();
					app.setId(to.getId());
					app.setAppDay(to.isAppDay());
					app.setName(to.getName());
					app.setTimestamp(to.getTimestamp());
					app.setIconUrl(to.getIconUrl());
					app.setEvent(installedApps.get(i).getEvent());
					app.setInApp(installedApps.get(i).getInApp());
					eventApps.add(app);
					// Removing the key keeps this app out of the NOT_SET run, and a second stored
					// row with the same id then finds nothing.
					map.remove(installedApps.get(i).getId());
				}
			}
		}

		for (GoogleAppTO userApp : map.values()) {
			GoogleAppFlagedTO app = new GoogleAppFlagedTO();
			app.setId(userApp.getId());
			app.setName(userApp.getName());
			app.setIconUrl(userApp.getIconUrl());
			app.setTimestamp(userApp.getTimestamp());
			app.setEvent("NOT_SET");
			app.setInApp(false);
			eventApps.add(app);
		}

		if (uninstalledApps != null) {
			for (int i=0; i<uninstalledApps.size(); i++) {
				eventApps.add(uninstalledApps.get(i));
			}
			return eventApps;
		} else {
			return eventApps;
		}
	}
}
