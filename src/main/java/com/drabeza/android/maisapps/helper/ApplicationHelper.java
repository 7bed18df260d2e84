/*
 * Reports which apps on the device are new since the last check. getAppsDiff reads the previous
 * snapshot from the "applications" preferences store, builds a fresh snapshot from the
 * installed-app list, and stores it in place of the old one. It then returns the entries of the
 * fresh snapshot that are absent from the old one. resetApps stores an empty snapshot, so the next
 * getAppsDiff reports every app as new.
 */
package com.drabeza.android.maisapps.helper;

import android.content.Context;

import com.drabeza.android.maisapps.beans.MyAppsItem;
import com.drabeza.android.maisapps.helper.beans.GoogleAppList;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.util.RetrieveApplicationsInfo;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;

import java.util.ArrayList;
import java.util.List;

public class ApplicationHelper {

    private static final String PREFERENCES_REPO = "applications";

    public static List<GoogleAppTO> getAppsDiff(Context context) {
        // The old snapshot must be read before save below overwrites it; otherwise the diff would
        // compare the new list with itself and return nothing.
        GoogleAppList oldAppsList = ApplicationHelper.load(context);
        List<MyAppsItem> downloadedApps = RetrieveApplicationsInfo.getDownloadedAppsList(context);
        GoogleAppList appList = convertApps(downloadedApps);
        save(appList, context);
        return diff(appList.getApps(), oldAppsList.getApps());
    }

    public static void resetApps(Context context) {
        save(new GoogleAppList(), context);
    }

    public static GoogleAppList load(Context context) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, PREFERENCES_REPO, Context.MODE_PRIVATE);
        GoogleAppList appList = null;
        if (complexPreferences != null) {
            appList = complexPreferences.getObject("apps", GoogleAppList.class);
        }

        // A missing store or a missing entry yields an empty list, so callers never receive null.
        if (appList == null) {
            appList = new GoogleAppList();
        }
        return appList;
    }

    private static void save(GoogleAppList apps, Context context) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, PREFERENCES_REPO, Context.MODE_PRIVATE);
        complexPreferences.putObject("apps", apps);
        complexPreferences.commit();
    }

    private static GoogleAppList convertApps(List<MyAppsItem> currentApps) {

        List<GoogleAppTO> list = new ArrayList<GoogleAppTO>();
        GoogleAppTO toApp = null;
        for (MyAppsItem myAppsItem : currentApps) {
            toApp = new GoogleAppTO();
            toApp.setId(myAppsItem.fullPackageName);
            toApp.setName(myAppsItem.title);
            toApp.setTimestamp(myAppsItem.installTime);
            list.add(toApp);
        }
        return new GoogleAppList(list);
    }

    /**
     * Keeps only the current entries that the old list does not contain, using GoogleAppTO
     * equality, so removed apps are not reported. Example: old [A, B] and current [B, C] give [C].
     */
    private static List<GoogleAppTO> diff(List<GoogleAppTO> currentAppsList, List<GoogleAppTO> oldAppsList) {
        List<GoogleAppTO> listaDiff = new ArrayList<GoogleAppTO>();
        for (GoogleAppTO current : currentAppsList) {
            if (!oldAppsList.contains(current)) {
                listaDiff.add(current);
            }
        }
        return listaDiff;
    }


}
