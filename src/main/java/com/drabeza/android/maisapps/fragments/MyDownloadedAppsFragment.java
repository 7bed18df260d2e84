package com.drabeza.android.maisapps.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.drabeza.android.maisapps.adapters.MyAppsListAdapter;
import com.drabeza.android.maisapps.beans.MyAppsItem;
import com.drabeza.android.maisapps.loader.DownloadedAppListLoader;
import com.drabeza.android.maisapps.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps manager's "installed" tab: the user's apps, newest first, with their details and
 * uninstall actions.
 */
public class MyDownloadedAppsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<MyAppsItem>> {

	private MyAppsListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("Nenhum aplicativo");
		adapter = new MyAppsListAdapter(new ArrayList<MyAppsItem>(), getActivity());
		setListAdapter(adapter);
		setListShown(false);
		getLoaderManager().initLoader(loaderId(), null, this);
	}

	protected int loaderId() {
		return Constants.DOWNLOADED_APP_LIST;
	}

	@Override
	public Loader<List<MyAppsItem>> onCreateLoader(int id, Bundle args) {
		return new DownloadedAppListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<MyAppsItem>> loader, List<MyAppsItem> apps) {
		adapter.setData(apps);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<List<MyAppsItem>> loader) {
		adapter.setData(null);
	}
}
