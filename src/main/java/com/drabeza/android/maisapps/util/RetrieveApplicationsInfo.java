/*
 * Builds sorted lists of MyAppsItem for two views: apps behind the currently running tasks, and
 * installed non-system apps. Both read from the PackageManager, drop this app's own package and
 * sort by the items' natural ordering. The running-task list also drops every app installed within
 * one day of the earliest install time seen among the tasks. Timings are logged through Logger.e,
 * which prints only outside production or with the debug flag on.
 */
package com.drabeza.android.maisapps.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drabeza.android.maisapps.beans.MyAppsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RetrieveApplicationsInfo {

	private static final String LOG = "RetrieveApplicationsInfo";

	public static List<MyAppsItem> getRunningTasksList(Context context) {

		PackageManager packageManager = context.getPackageManager();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		long time1 = System.currentTimeMillis();
		// Asks for at most 100 tasks. Each task's base activity package is resolved into a
		// MyAppsItem below.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
		long time2 = System.currentTimeMillis();

		MyAppsItem tempItem;
		List<MyAppsItem> listAux = new ArrayList<MyAppsItem>();

		ApplicationInfo appInfo;
		
		// Starting at Long.MAX_VALUE makes the first item's install time the minimum. The minimum
		// is updated before this app is skipped, so this app's install time also counts.
		long minInstallDate = Long.MAX_VALUE;
		Logger.e("?????", "minInstallDate = " + minInstallDate);
		
		for (ActivityManager.RunningTaskInfo runningTask : runningTasks) {
			try {
				appInfo = packageManager.getApplicationInfo(runningTask.baseActivity.getPackageName(), 0);
				if (appInfo != null) {
					tempItem = new MyAppsItem(context, appInfo, packageManager);
					if(tempItem.installTime < minInstallDate){
						minInstallDate = tempItem.installTime;
					}
					if (tempItem.fullPackageName.equals("com.drabeza.android.maisapps")) {
						/*
						 * exclude this application's own running
						 * processes
						 */
						continue;
					} else {
						listAux.add(tempItem);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Logger.w(LOG, "Problem with process");
			}
		}

		long time3 = System.currentTimeMillis();
		
		// Adds 86,400,000 ms (24 hours). For example, with the earliest install at t, every item
		// installed at or before t + 86,400,000 is removed, the earliest one included. If no
		// package resolved, the list is already empty, so the filter removes nothing.
		minInstallDate += (3600*1000*24);
		Logger.e("?????", "minInstallDate = " + minInstallDate);
		// Removing through the iterator lets the list shrink during the walk without a
		// ConcurrentModificationException.
		Iterator<MyAppsItem> iterator = listAux.iterator();
		while (iterator.hasNext()) {
			MyAppsItem myAppsItem = iterator.next();
			if (myAppsItem.installTime <= minInstallDate) {
				iterator.remove();
			}
		}
		long time4 = System.currentTimeMillis();
		
		Logger.e(">>>>>>>>","time taken for retrieve running tasks, creating app-item list, kickallo latest installed apps = " + (time2-time1) +"ms, " + (time3-time2) + "ms, " + (time4-time3) + "ms");
		
		// Sort the list
		Collections.sort(listAux);
		return listAux;
	}

	// Lists the installed apps that are not system apps, excluding this app
	public static List<MyAppsItem> getDownloadedAppsList(Context context) {
		List<ApplicationInfo> allAppList = null;
		MyAppsItem tempItem;
		List<MyAppsItem> finalAppList = null;

		long time1 = System.currentTimeMillis();
		PackageManager packageManager = context.getPackageManager();
		allAppList = packageManager.getInstalledApplications(0);
		finalAppList = new ArrayList<MyAppsItem>();
		long time2 = System.currentTimeMillis();
		
		for (ApplicationInfo appInfo : allAppList) {

			tempItem = new MyAppsItem(context, appInfo, packageManager);
			// Skips system apps, updated system apps and this app, and keeps the rest. A
			// MyAppsItem is built for every installed app before this check.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1
					|| ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
					|| tempItem.fullPackageName
							.equals("com.drabeza.android.maisapps")) {
				continue;
			} else {
				finalAppList.add(tempItem);
			}
		}
		
		
		long time3 = System.currentTimeMillis();
		Logger.e(">>>>>>>>","time taken for retrieve downloaded apps, kicallo system apps = " + (time2-time1) + "ms, " + (time3-time2) + "ms");

		Logger.e("??????", "all app count & final app count = " + allAppList.size() + ", " + finalAppList.size());
		
		// Sort the list
		Collections.sort(finalAppList);
		// Collections.sort relies on MyAppsItem's compareTo, so the order of both lists is
		// whatever that comparison defines.
		return finalAppList;
	}

}
