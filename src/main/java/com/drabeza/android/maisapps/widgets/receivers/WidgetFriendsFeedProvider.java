/*
 * Drives the friends-feed widget. onUpdate rebuilds each instance's RemoteViews through IdeiasApp
 * and marks its list data as changed, but only when shouldUpdate allows it. onReceive opens
 * SplashActivity for SHOW_ACTION broadcasts. shouldUpdate depends on the Wi-Fi-only flag that the
 * settings screen toggles.
 */
package com.drabeza.android.maisapps.widgets.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RemoteViews;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.activity.SplashActivity;

public class WidgetFriendsFeedProvider extends AppWidgetProvider {

	public static final String SHOW_ACTION = "com.drabeza.android.maisapps.friendsfeedwidget.SHOW_ACTION";
	public static final String EXTRA_ITEM = "com.drabeza.android.maisapps.friendsfeedwidget.EXTRA_ITEM";
	
	public static final String PREFS_ONLY_WIFI = "com.drabeza.android.maisapps.friendsfeedwidget.PREFS_ONLY_WIFI";
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            super.onUpdate(context, appWidgetManager, appWidgetIds);

            // Requires the application class to be IdeiasApp, or this cast throws.
            IdeiasApp ideiasApp = (IdeiasApp) context.getApplicationContext();
            
            if(shouldUpdate(ideiasApp)) {
                    for (int appWidgetId : appWidgetIds) {
                            RemoteViews rview = ideiasApp.configureWidgetFriendsFeedRemoteView(appWidgetId);
                            // Makes the host call onDataSetChanged on the list's views factory, so
                            // the rows are reloaded.
                            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, android.R.id.list);
                            appWidgetManager.updateAppWidget(appWidgetId, rview);
                    }
            }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(SHOW_ACTION)) {
            	Intent i = new Intent(context, SplashActivity.class);
            	i.setAction(Intent.ACTION_MAIN);
            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity(i);
            }
            // Called afterwards so AppWidgetProvider still dispatches the standard widget
            // broadcasts, such as updates to onUpdate.
            super.onReceive(context, intent);
    }

    public static boolean shouldUpdate(IdeiasApp ideiasApp) {
            // Defaults to true. It becomes false only when the Wi-Fi-only setting is on and the
            // active network is missing, not connected, or not Wi-Fi.
            boolean shouldUpdate = true;
            if(ideiasApp.getUpdateFriendFeedWifiOnly()) {
                    ConnectivityManager connManager = (ConnectivityManager) ideiasApp.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connManager.getActiveNetworkInfo();
                    if(info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
                            shouldUpdate = false;
                    }
            }
            return shouldUpdate;
    }
}
