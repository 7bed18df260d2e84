/*
 * Lists up to 30 social feed entries loaded through SocialHelper. It uses its own Volley request
 * queue, which it passes to the adapter and stops in onDestroy. It also logs Flurry events on
 * start and on up navigation, which finishes the screen.
 */
package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.SocialfeedTimelineAdapter;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.Collections;
import java.util.List;

public class TimelineActivity extends Activity {

	/**
	 * Stays null when the feed is null or empty.
	 */
	private SocialfeedTimelineAdapter socialAdapter;

	private RequestQueue mRequestQueue;

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timeline_activity);
        // The up arrow is handled in onOptionsItemSelected under android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

		// This activity creates its own Volley queue and hands it to the adapter; onDestroy stops
		// it.
		mRequestQueue = Volley.newRequestQueue(this);

		ListView listViewSocial = (ListView) findViewById(R.id.timeline_list);
		listViewSocial.setSelector(R.drawable.default_list_selector);
		listViewSocial.setLongClickable(false);

		
        // Asks SocialHelper for at most 30 entries.
        List<SocialEntry> timeline = SocialHelper.loadSocialFeed(30, this);

		// With no entries, the list gets no adapter and no adapter is created.
		if (timeline == null || timeline.isEmpty()) {
			listViewSocial.setAdapter(null);
		} else {
			socialAdapter = new SocialfeedTimelineAdapter(timeline, this,
					mRequestQueue);
			listViewSocial.setAdapter(socialAdapter);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		FlurryDelegate.onStartSession(this);
		FlurryDelegate.logEvent("HOME - Abriu timeline");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryDelegate.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue, so it dispatches no further requests.
		mRequestQueue.stop();
	}

	/**
	 * Método do ciclo de vida do Android chamado pelo o botão de navegação do
	 * action bar
	 *
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isItemSelect = false;

		// Only the home item is handled here; other items go to the superclass, whose result is
		// returned.
		switch (item.getItemId()) {

		case android.R.id.home:
			FlurryDelegate.logEvent("GERAL/TUDO - Clicou no up navigation",
					Collections.singletonMap("TELA", "TIMELINE"));

			// Up navigation just finishes this activity rather than starting a parent.
			this.finish();

			isItemSelect = true;
			break;
		default:
			isItemSelect = super.onOptionsItemSelected(item);
		}

		return isItemSelect;
	}
}
