package com.drabeza.android.maisapps.activity;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.SearchView;

import com.facebook.Session;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.fragments.AppsManagerFragment;
import com.drabeza.android.maisapps.fragments.MyProfileFragment;
import com.drabeza.android.maisapps.fragments.SettingsFragment;
import com.drabeza.android.maisapps.fragments.TimelineFragment;
import com.drabeza.android.maisapps.fragments.VitrineFragment;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.util.AndroidUtil;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

/**
 * The main screen: one action-bar tab per part of the app (store, timeline, profile, apps
 * manager, settings) and the search. With a Facebook session, the friends feed is refreshed and
 * the store's friends strip told about it.
 */
public class New_MainActivity extends FragmentActivity implements ActionBar.TabListener {

	private static final String[] TABS = { "LOJA", "AMIGOS", "PERFIL", "MEUS APPS", "AJUSTES" };

	private static final int FRIENDS_FEED_SIZE = 30;

	private final IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		AndroidUtil.runningApp = true;

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String title : TABS) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}

		// Without the login UI this only reopens a session the user signed in to before.
		Session session = Session.openActiveSession(this, false, null);
		if (session != null && session.isOpened()) {
			SocialHelper.getFriendsFeed(FRIENDS_FEED_SIZE, this, new Runnable() {
				@Override
				public void run() {
					sendBroadcast(new Intent(getPackageName() + ".MainActivity.friends.feed"));
				}
			});
		}
	}

	private Fragment newFragment(int position) {
		switch (position) {
		case 0:
			return new VitrineFragment();
		case 1:
			return new TimelineFragment();
		case 2:
			return new MyProfileFragment();
		case 3:
			return new AppsManagerFragment();
		default:
			return new SettingsFragment();
		}
	}

	/**
	 * Each tab's fragment is added the first time and attached again later, so it keeps its
	 * state while another tab is shown.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tag = String.valueOf(tab.getPosition());
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment == null) {
			transaction.add(R.id.main_content, newFragment(tab.getPosition()), tag);
		} else {
			transaction.attach(fragment);
		}
		transaction.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(tab.getPosition()));
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().detach(fragment).commit();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vitrine_menu, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.options_menu_main_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, ApplicationSearchActivity.class)));
		menu.add("Meus amigos").setIntent(new Intent(this, MyFriendsActivity.class));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		FlurryDelegate.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryDelegate.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the main screen lets the next launch go through the splash again.
		if (isFinishing()) {
			AndroidUtil.runningApp = false;
		}
	}
}
