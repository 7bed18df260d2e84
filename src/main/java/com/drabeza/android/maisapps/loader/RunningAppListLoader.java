package com.drabeza.android.maisapps.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;
import android.text.format.DateUtils;

import com.drabeza.android.maisapps.beans.MyAppsItem;
import com.drabeza.android.maisapps.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lists apps that own a running task, except this package, and drops any installed within a day of
 * the oldest of them.
 */
public class RunningAppListLoader extends AsyncTaskLoader<List<MyAppsItem>> {

    private static final String LOG = "RetrieveApplicationsInfo";

    final ActivityManager activityManager;


    // We hold a reference to the Loader's data here.
    private List<MyAppsItem> mApps;
    private Context context;

    final PackageManager mPm;


    public RunningAppListLoader(Context context) {
        super(context);

        this.context = context;
        // Retrieve the package manager for later use.
        mPm = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public List<MyAppsItem> loadInBackground() {

        // Retrieve all known applications.
        List<ApplicationInfo> apps = mPm.getInstalledApplications(0);
        if (apps == null) {
            apps = new ArrayList<ApplicationInfo>();
        }

        // At most 100 tasks are examined. A package running in several tasks yields one item.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);

        MyAppsItem item;
        List<MyAppsItem> listAux = new ArrayList<MyAppsItem>();
        ApplicationInfo appInfo;
        // Starts at Long.MAX_VALUE so the first item sets the minimum. With no items, adding a day
        // overflows to a negative value, which does no harm because the list is then empty.
        long minInstallDate = Long.MAX_VALUE;

        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {


            try {
                appInfo = mPm.getApplicationInfo(runningTaskInfo.baseActivity.getPackageName(), 0);

                if (appInfo != null){
                    item = new MyAppsItem(context, appInfo, mPm);

                    // The minimum is taken before the own-package check, so this app's install
                    // time can set the threshold.
                    if (item.installTime < minInstallDate) {
                        minInstallDate = item.installTime;
                    }

                    // An app running in several tasks is listed once (items are equal by package).
                    if (!item.fullPackageName.equals("com.drabeza.android.maisapps") && !listAux.contains(item)){
                        listAux.add(item);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be found is logged and its task skipped.
                Logger.w(LOG, "Problem with process");
            }
        }

        // Keep only apps installed more than a day after the oldest one
        minInstallDate += DateUtils.DAY_IN_MILLIS;

        // The threshold is the oldest install time plus 86,400,000 ms (24 h), and items at or
        // below it are removed, the oldest included. Example: oldest at 1,000,000 gives
        // 87,400,000, so an app at 87,400,000 is removed and one at 87,400,001 is kept.
        Iterator<MyAppsItem> iterator = listAux.iterator();
        while (iterator.hasNext()) {
            MyAppsItem myAppsItem = iterator.next();
            if (myAppsItem.installTime <= minInstallDate) {
                // Removing through the iterator avoids a ConcurrentModificationException.
                iterator.remove();
            }
        }

        Collections.sort(listAux);

        return listAux;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<MyAppsItem> apps) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (apps != null) {
                releaseResources(apps);
                return;
            }
        }
        // The old list is released only after the new one is stored and delivered.
        List<MyAppsItem> oldMyAppsItems = mApps;
        mApps = apps;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(apps);
        }

        // At this point we can release the resources associated with
        // 'oldApps' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldMyAppsItems != null && oldMyAppsItems != apps) {
            releaseResources(oldMyAppsItems);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mApps != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mApps);
        }

        // Only a null cache triggers a load. A cached list is reused until reset.
        if (mApps == null) {
            // If the current data is null... then we should make it
            // non-null! :)
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<MyAppsItem> apps) {
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
        releaseResources(apps);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        onStopLoading();

        // At this point we can release the resources associated with 'apps'
        // if needed.
        if (mApps != null) {
            releaseResources(mApps);
            mApps = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(List<MyAppsItem> apps) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
