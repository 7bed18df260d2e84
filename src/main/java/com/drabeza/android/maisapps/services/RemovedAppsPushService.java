/*
 * Records an uninstall event in AppDatabase for the package in the "removedApp" extra. It follows
 * the same rules as the install recorder, but reads the PACK_UNINSTALLED and TIME_UNINSTALLED
 * pair.
 */
package com.drabeza.android.maisapps.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.util.Logger;

import java.util.Calendar;

public class RemovedAppsPushService extends IntentService {
	private static final String TAG = "IDEIASAPPS RemovedAppPushService";

	public RemovedAppsPushService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Calendar cal = Calendar.getInstance();
		AppDatabase db = new AppDatabase(getApplicationContext());
		String removedApp = intent.getStringExtra("removedApp");
		String savedApp = DataHelper.load(DataHelper.Key.PACK_UNINSTALLED, getApplicationContext());
		String savedDate = DataHelper.load(DataHelper.Key.TIME_UNINSTALLED, getApplicationContext());
		long millisecondsNow = cal.getTimeInMillis();

		// With no saved package, or a different one, the current time is stored with flag 0. A
		// match whose saved time is empty inserts nothing.
		if ((savedApp != null && !savedApp.equals("")) && savedApp.equals(removedApp)) {
			if ((savedDate != null && !savedDate.equals(""))) {
				long millisecondsInstalled = Long.parseLong(savedDate);
				// Whole days elapsed, truncated. A removal 30 hours after the saved time gives 1,
				// so the row gets flag 0 and the saved pair is kept. A removal within 24 hours
				// gives 0, flag 1, and the pair is cleared.
				long days = (millisecondsNow - millisecondsInstalled) / DateUtils.DAY_IN_MILLIS;
				if (days < 1) {
					db.insertUninstalledApp(savedDate, removedApp, 1);
					DataHelper.remove(DataHelper.Key.PACK_UNINSTALLED, getApplicationContext());
					DataHelper.remove(DataHelper.Key.TIME_UNINSTALLED, getApplicationContext());
				} else {
					db.insertUninstalledApp(savedDate, removedApp, 0);
				}
			}
		} else {
			db.insertUninstalledApp(String.valueOf(millisecondsNow), removedApp, 0);
		}

		Logger.i(TAG, "removed package: " + removedApp);
	}
}
