/*
 * Sends a map from title to package for the downloaded apps to the Hermes SDK, as user details in
 * a post update.
 */
package com.drabeza.android.maisapps.services;

import android.app.IntentService;
import android.content.Intent;

import com.drabeza.android.maisapps.beans.MyAppsItem;
import com.drabeza.android.maisapps.util.RetrieveApplicationsInfo;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.MID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InstalledAppsToHermesPushService estrutura os dados e executa o update no post no Hermes.
 */
public class InstalledAppsToHermesPushService extends IntentService {
	private static final String TAG = "IDEIASAPPS InstalledAppsToHermesPushService";

	public InstalledAppsToHermesPushService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
		List<MyAppsItem> result = RetrieveApplicationsInfo.getDownloadedAppsList(this);
		Map<String, String> map = new HashMap<String, String>();

		for (MyAppsItem myAppsItem : result) {
			// Titles are the keys, so two apps with the same title leave only the last package.
			map.put(myAppsItem.title, myAppsItem.fullPackageName);
		}

		MID mid = new MID();
		mid.setUserDetails(map);
		// The homolog flag is copied from the SDK's current MID, so the update keeps that setting.
		mid.setHomolog(hermesSDK.getMID(this).isHomolog());
		hermesSDK.updatePost(this, null, mid, null, null);
	}
}
