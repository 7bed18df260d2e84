/*
 * Lists installed apps as rows with icon, title and install date, reusing row views through an
 * AppHolder kept in each row's tag. getView reuses or inflates a row, then AppHolder.populateFrom
 * fills it and sets its listeners. The icon and the info area open the system app-details screen.
 * The uninstall button saves the package and the time through DataHelper, then opens the system
 * uninstall prompt. setData replaces the whole contents, and item IDs come from package names, so
 * they follow an app rather than a position.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.MyAppsItem;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.util.Logger;

import java.util.Calendar;
import java.util.List;

public class MyAppsListAdapter extends ArrayAdapter<MyAppsItem> {

	private LayoutInflater mInflater;

	public MyAppsListAdapter(List<MyAppsItem> myAppsList, Context context) {
		super(context, R.layout.myapps_adapter_item, myAppsList);

		mInflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	public long getItemId(int position)  {
	    // The ID is the hash of the package name, so an app keeps the same ID when the list is
	    // reordered or reloaded.
	    return getItem(position).fullPackageName.hashCode();
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#hasStableIds()
	 */
	public boolean hasStableIds() {
	    // Declared stable because getItemId takes the ID from the item's package name, not from
	    // its position.
	    return true;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		AppHolder holder;

		// A new row gets an AppHolder stored as its tag, and a recycled row already carries one,
		// so the view lookups run once per row.
		if (convertView == null) {// we need to inflate a new view

			row = mInflater.inflate(R.layout.myapps_adapter_item, null);

			holder = new AppHolder(row);
			row.setTag(holder);
		}else {
			holder = (AppHolder)row.getTag();
		}

		// Binding runs on every call, for new and recycled rows alike, and replaces the previous
		// app's text, icon and click listeners.
		holder.populateFrom(getItem(position),position);
		return row;

	}

	public void setData(List<MyAppsItem> data) {
		// clear empties the list first, so a null argument leaves the adapter empty; otherwise the
		// items are added in list order.
		clear();
		if (data != null) {
			for (int i = 0; i< data.size(); i++) {
				add(data.get(i));
			}

		}
	}

	private class AppHolder {

		public AppHolder(View row) {

			icon = (ImageView)row.findViewById(R.id.myAppsItemIconImage);
			title= (TextView)row.findViewById(R.id.myAppsItemTitle);
			installDateText = (TextView)row.findViewById(R.id.install_date_text);
			myAppsUninstallApp = (ImageView)row.findViewById(R.id.myAppsItemActionUninstall);
			myAppsInfo = (LinearLayout)row.findViewById(R.id.myAppsItemInfoLayout);
		}

		/**
		 * Set from the enclosing adapter when the holder is created; all three listeners start
		 * their activities through it.
		 */
		final Context context = getContext();

		private ImageView icon;
		private TextView title;
		private TextView installDateText;
		private ImageView myAppsUninstallApp;
		private LinearLayout myAppsInfo;

		public void populateFrom(final MyAppsItem item, final int position) {
			icon.setImageDrawable(item.getIcon());
			title.setText(item.title);
			installDateText.setText(item.installedDate);
			icon.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();

							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

							// Builds a URI of the form package:<name>, which the details-settings
							// action uses to pick the app.
							Uri uri = Uri.fromParts("package", item.fullPackageName, null);

							intent.setData(uri);
							// Starting an activity from a context that is not an Activity requires
							// a new task, and the adapter's context need not be an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							FlurryDelegate.logEvent("APPS MANAGER - Controle do App");

							context.startActivity(intent);
						}
					}
					);

			myAppsInfo.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();

							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

							Uri uri = Uri.fromParts("package", item.fullPackageName, null);

							intent.setData(uri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							FlurryDelegate.logEvent("APPS MANAGER - Controle do App");

							context.startActivity(intent);							
						}
					}
					);

			// An app that can be uninstalled gets a fully opaque, enabled button. Otherwise the
			// button is dimmed to 30% and disabled, so it does not deliver taps, including to a
			// listener set while the row showed another app.
			if(item.canUninstall) {
				myAppsUninstallApp.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The current time in epoch milliseconds and the package name are
								// saved before the prompt opens, so they are stored even if the
								// user then cancels.
								DataHelper.save(DataHelper.Key.TIME_UNINSTALLED,
										String.valueOf(Calendar.getInstance().getTimeInMillis()), context);
				
								DataHelper.save(DataHelper.Key.PACK_UNINSTALLED,item.fullPackageName, context);
								Logger.d("PACK_UNINSTALL", item.fullPackageName);
								FlurryDelegate.logEvent("APPS MANAGER - Deletou app dentro do Apps Manager");

								// The same package:<name> form as for the details screen, built
								// here by string concatenation.
								Uri packageURI = Uri.parse("package:" + item.fullPackageName);
								Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
								uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(uninstallIntent);
							}
						}
						);

				myAppsUninstallApp.setAlpha(1.00f);
				myAppsUninstallApp.setEnabled(true);
			} else {
				myAppsUninstallApp.setAlpha(0.30f);
				myAppsUninstallApp.setEnabled(false);
			}
		}
	}
}
