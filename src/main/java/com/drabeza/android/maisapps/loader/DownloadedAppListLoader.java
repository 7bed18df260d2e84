package com.drabeza.android.maisapps.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import com.drabeza.android.maisapps.beans.MyAppsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads installed non-system apps, leaving out this package itself, sorts them, and keeps the list
 * until the loader is reset.
 */
public class DownloadedAppListLoader extends AsyncTaskLoader<List<MyAppsItem>> {

    // We hold a reference to the Loader's data here.
    private List<MyAppsItem> mApps;
    private Context context;

    final PackageManager mPm;


    public DownloadedAppListLoader(Context context) {
        super(context);

        this.context = context;
        // Retrieve the package manager for later use.
        mPm = context.getPackageManager();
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
        // A null from the package manager becomes an empty list, so the result is never null.
        if (apps == null) {
            apps = new ArrayList<ApplicationInfo>();
        }

        MyAppsItem item;
        List<MyAppsItem> listAux = new ArrayList<MyAppsItem>();

        for ( ApplicationInfo appInfo : apps ) {
            item = new MyAppsItem(context, appInfo, mPm);

            int flags = appInfo.flags;

            // Preinstalled system apps, updated or not, are left out. This app's own package is
            // skipped too.
            if ( (flags & ApplicationInfo.FLAG_SYSTEM) != 1 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && !item.fullPackageName.equals("com.drabeza.android.maisapps") ) {
                listAux.add(item);
            }

        }

        // The order comes from MyAppsItem's own compareTo.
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
        // The previous list is released only after the new one is stored and delivered, and never
        // when both are the same list.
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
        // A cached list is handed back without reloading. Nothing watches for package changes, so
        // a new list is built only after a reset clears mApps.
        if (mApps != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mApps);
        }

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
        // A load in progress is cancelled before the cached list is dropped.
        onStopLoading();

        // At this point we can release the resources associated with 'apps'
        // if needed.
        if (mApps != null) {
            releaseResources(mApps);
            // With mApps null, the next onStartLoading forces a fresh load.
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
