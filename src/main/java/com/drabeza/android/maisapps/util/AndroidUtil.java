/*
 * Static helpers shared across the app: a running-app flag, a production check that reads a
 * compile-time constant, and a connectivity test built from the active network's state plus Wi-Fi
 * state.
 */
package com.drabeza.android.maisapps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class AndroidUtil {
	
	public static boolean runningApp = false;
	
	public static boolean isProductionEnvironment(){
		return Constants.IS_PRODUCTION_ENVIRONMENT;
	}

	/**
	 * Returns true only when the active network is available, connected and in the CONNECTED
	 * state. On Wi-Fi, the Wi-Fi manager must also report enabled.
	 */
	public static boolean hasConection(Context ctx) {

		boolean result = true;
		Boolean available = false;
		Boolean connected = false;
		Boolean wifi_enabled = false;
		NetworkInfo.State state = null;
		String type_name = null;
		int wifiState = 0;

		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			available = activeNetwork.isAvailable();
			connected = activeNetwork.isConnected();
			state = activeNetwork.getState();
			type_name = activeNetwork.getTypeName();
			if (type_name.equals("WIFI")) {
				WifiManager wifi = (WifiManager) ctx
						.getSystemService(Context.WIFI_SERVICE);
				if (wifi != null) {
					wifiState = wifi.getWifiState();
					wifi_enabled = wifi.isWifiEnabled();
				}
			}
		}

		// With no active network, available stays false, so the short-circuit keeps state.name()
		// from running on a null state.
		if(available && connected && state.name().equals("CONNECTED")){
			if (type_name.equals("WIFI")) {
				// If the Wi-Fi manager was null, wifi_enabled is still false, so the result is
				// false.
				if(wifiState != WifiManager.WIFI_STATE_ENABLED || !wifi_enabled){
					result = false;
				}
			}
		}else{
			result = false;
		}

		return result;
	}
}
