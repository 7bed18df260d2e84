/*
 * Wraps one installed package's ApplicationInfo, holding its label, package name, first-install
 * time and a formatted install date, and loading its icon only when asked. compareTo puts the
 * newest installs first. equals and hashCode both use the package name only. getIcon checks
 * whether the APK file is on disk before loading the real icon, and returns the platform default
 * icon otherwise.
 */
package com.drabeza.android.maisapps.beans;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyAppsItem implements Serializable, Comparable<MyAppsItem> {

	private File mApkFile;

	/**
	 * One formatter is shared by every instance and uses the default locale's date style.
	 */
	private static final DateFormat formatter = SimpleDateFormat
			.getDateInstance();
	private boolean mMounted;

	private Context context;

	private static final long serialVersionUID = 8008684200610057812L;

	public String fullPackageName;
	public String title;
	public Drawable icon;
	public String installedDate;
	public boolean canUninstall = true;
	public long installTime;

	private ApplicationInfo info;
	private PackageManager packageManager;

	public MyAppsItem(Context context, ApplicationInfo info,
			PackageManager packageManager) {

		this.context = context;
		this.info = info;
		this.packageManager = packageManager;
		this.fullPackageName = info.packageName;
		this.title = info.loadLabel(packageManager).toString();

		// lookup the install date
		Calendar cal;
		try {
			// firstInstallTime is in milliseconds since the epoch. If the package lookup fails,
			// installTime stays 0 and installedDate stays null.
			installTime = packageManager.getPackageInfo(info.packageName, 0).firstInstallTime;
			cal = Calendar.getInstance();
			cal.setTimeInMillis(installTime);
			this.installedDate = formatter.format(cal.getTime());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// getIcon later checks this path to decide whether the package's files are present.
		this.mApkFile = new File(info.sourceDir);
	}

	@Override
	public int compareTo(MyAppsItem another) {

		// The arguments are reversed so that the larger time sorts first: this=1000, another=2000
		// compares 2000 to 1000, which is positive, so this item sorts after the newer one.
		return Long.valueOf(another.installTime).compareTo(Long.valueOf(this.installTime));
	}

	@Override
	public boolean equals(Object obj) {

		MyAppsItem app = (MyAppsItem) obj;

		return app.fullPackageName.equals(this.fullPackageName);
	}

	public Drawable getIcon() {

		// mMounted starts false and this first branch never sets it true, so the second call
		// reloads the icon once and marks it mounted. Later calls return the cached icon.
		if (icon == null) {
			if (mApkFile.exists()) {
				icon = info.loadIcon(packageManager);
				return icon;
			} else {
				mMounted = false;
			}
		} else if (!mMounted) {
			// If the app wasn't mounted but is now mounted, reload
			// its icon.
			if (mApkFile.exists()) {
				mMounted = true;
				icon = info.loadIcon(packageManager);
				return icon;
			}
		} else {
			return icon;
		}

		// This is reached when the APK is absent. Any cached icon is kept so it can be reloaded
		// later.
		return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
	}

	@Override
	public int hashCode() {

		return fullPackageName.hashCode();
	}

	@Override
	public String toString() {

		return title;
	}
}
