/*
 * Wraps android.util.Log so that info, debug, verbose and warning messages print only when
 * DEBUG_FLAG is set.
 */
package com.drabeza.android.maisapps.util;

import android.util.Log;

public class Logger {

	public static void i(String tag, String string) {
		if (Constants.DEBUG_FLAG) {
			Log.i(tag, string);
		}
	}

	/**
	 * Errors also print outside production, so they show in development builds even with the debug
	 * flag off.
	 */
	public static void e(String tag, String string) {
		if (Constants.DEBUG_FLAG || !AndroidUtil.isProductionEnvironment()) {
			Log.e(tag, string);
		}
	}

	public static void d(String tag, String string) {
		if (Constants.DEBUG_FLAG) {
			Log.d(tag, string);
		}
	}

	public static void v(String tag, String string) {
		if (Constants.DEBUG_FLAG) {
			Log.v(tag, string);
		}
	}

	public static void w(String tag, String string) {
		if (Constants.DEBUG_FLAG) {
			Log.w(tag, string);
		}
	}
}
