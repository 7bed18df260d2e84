package com.drabeza.android.maisapps.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.drabeza.android.maisapps.beans.MyAppsItem;
import com.drabeza.android.maisapps.loader.RunningAppListLoader;
import com.drabeza.android.maisapps.util.Constants;

import java.util.List;

/**
 * The apps manager's "running" tab. System apps can run too, and they can't be uninstalled.
 */
public class MyRunningAppsFragment extends MyDownloadedAppsFragment {

	@Override
	protected int loaderId() {
		return Constants.RUNNING_APP_LIST;
	}

	@Override
	public Loader<List<MyAppsItem>> onCreateLoader(int id, Bundle args) {
		return new RunningAppListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<MyAppsItem>> loader, List<MyAppsItem> apps) {
		PackageManager packageManager = getActivity().getPackageManager();
		for (MyAppsItem app : apps) {
			try {
				app.canUninstall = (packageManager.getApplicationInfo(app.fullPackageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0;
			} catch (PackageManager.NameNotFoundException e) {
				app.canUninstall = false;
			}
		}
		super.onLoadFinished(loader, apps);
	}
}
