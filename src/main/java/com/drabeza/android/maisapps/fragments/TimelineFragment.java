/*
 * Shows the social feed from SocialHelper.loadSocialFeed in a list backed by
 * SocialfeedTimelineAdapter. The fragment is retained, so the list view is rebuilt in onCreateView
 * after each recreation, while the Volley RequestQueue lives on and is handed to each new adapter.
 * onActivityCreated rebinds the list, and onDestroy stops the queue.
 */
package com.drabeza.android.maisapps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.SocialfeedTimelineAdapter;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.android.maisapps.util.Logger;

import java.util.List;

public class TimelineFragment extends Fragment {

	private Activity activity;

	/**
	 * Replaced with a new view on each onCreateView.
	 */
	ListView listViewSocial;

	private SocialfeedTimelineAdapter socialAdapter;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger.e(">>>>>>", "TimelineFragment onCreate");

		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.e(">>>>>>", "TimelineFragment onCreateView");

		final View view = inflater.inflate(R.layout.timeline_activity, container, false);

		listViewSocial = (ListView) view.findViewById(R.id.timeline_list);
		// Uses the app's selector and turns off long clicks on the list.
		listViewSocial.setSelector(R.drawable.default_list_selector);
		listViewSocial.setLongClickable(false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Logger.e(">>>>>>", "TimelineFragment onActivityCreated");

		activity = getActivity();

		if (activity != null) {

			// The Volley queue, shared with the adapter, is created once: the retained fragment
			// keeps it when the activity is recreated, and onDestroy stops it.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(activity);
			}

			// Passes 30 as the count argument; the feed is loaded again on every
			// onActivityCreated.
			final List<SocialEntry> facebookUpdate = SocialHelper.loadSocialFeed(30, activity);

			// For a null or empty feed the list gets no adapter and shows no rows.
			if (facebookUpdate != null && !facebookUpdate.isEmpty()) {

				socialAdapter = new SocialfeedTimelineAdapter(facebookUpdate, activity, mRequestQueue);
				listViewSocial.setAdapter(socialAdapter);

			} else {
				listViewSocial.setAdapter(null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The queue stays null if no activity was ever attached.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
}
