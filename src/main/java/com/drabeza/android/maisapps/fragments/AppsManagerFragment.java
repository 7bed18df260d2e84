/*
 * Hosts a tabbed pager of app-management pages: onCreateView inflates the pager layout and finds
 * the ViewPager and its TabPageIndicator, onActivityCreated gives the pager an AppsManagerAdapter
 * and then binds the indicator, and onStart opens a Hermes SDK session for the host activity. The
 * activity field is set in onActivityCreated, which the framework runs before onStart, so the
 * session call receives it.
 */
package com.drabeza.android.maisapps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.AppsManagerAdapter;
import com.drabeza.android.maisapps.util.Logger;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.viewpagerindicator.TabPageIndicator;

public class AppsManagerFragment extends Fragment {
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	TabPageIndicator indicator;
	private ViewPager mViewPager;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(">>>>>>", "AppsManagerFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(">>>>>>", "AppsManagerFragment onCreateView");
		View view = inflater.inflate(R.layout.pager_main, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setBackgroundResource(R.color.background_default_color);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.e(">>>>>>", "AppsManagerFragment onActivityCreated");
		activity = this.getActivity();
		if (activity != null) {
			// The adapter uses the child fragment manager because its pages are fragments nested
			// inside this one.
			FragmentPagerAdapter adapter = new AppsManagerAdapter(getChildFragmentManager());
			mViewPager.setAdapter(adapter);
			// The indicator is bound only after the pager has an adapter, since it builds its tabs
			// from that adapter.
			indicator.setViewPager(mViewPager);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		hermesSDK.startSession(this.activity);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
