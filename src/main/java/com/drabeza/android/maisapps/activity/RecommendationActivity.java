package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.toolbox.Volley;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.RecommendationItemsAdapter;
import com.drabeza.android.maisapps.beans.VitrineAppsPack;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

/**
 * The apps of a pack (EXTRA_ID) from the stored store content. A pack that is not stored closes
 * the screen.
 */
public class RecommendationActivity extends Activity {

	public static final String EXTRA_ID = "EXTRA_ID";

	private final IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.recommendation_activity);

		AppDatabase database = new AppDatabase(this);
		VitrineAppsPack pack = database.findAppsPackById(getIntent().getStringExtra(EXTRA_ID));
		if (pack == null) {
			finish();
			return;
		}
		ListView list = (ListView) findViewById(R.id.recommendation_list);
		list.setAdapter(new RecommendationItemsAdapter(database.findApplicationsByIds(pack.appsIds.split(",")), this,
				Volley.newRequestQueue(this)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
}
