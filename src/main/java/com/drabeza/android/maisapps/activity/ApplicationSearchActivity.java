package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.ApplicationSearchItemsAdapter;
import com.drabeza.android.maisapps.asynctask.AppSearchTask;
import com.drabeza.android.maisapps.beans.VitrineItem;
import com.drabeza.android.maisapps.util.Logger;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Search results screen. It runs a search for each ACTION_SEARCH intent it receives, and
 * AppSearchTask fills the shared apps list in the background.
 */
public class ApplicationSearchActivity extends Activity {

	//ui variables
	private ListView listViewApps;
	private View footerView;

	private String query;
	/**
	 * This list is shared with AppSearchTask, which fills it. The adapter is built on the same
	 * list; each search starts a new one, so the list shown is never changed under its adapter.
	 */
	private ArrayList<VitrineItem> apps = new ArrayList<VitrineItem>();

	private ApplicationSearchItemsAdapter appsAdapter;
	private Context context;

	private RequestQueue mRequestQueue;

	private static final String TAG = "IDEIASAPPS ApplicationSearchActivity";
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	public MobileAppTracker mobileAppTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mobileAppTracker= new MobileAppTracker(this,
				getString(R.string.has_offers_advertiser_id),
				getString(R.string.has_offers_conversion_key));

		Logger.i(TAG, "onCreate");

		this.context = this;

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.application_search_activity);

		mRequestQueue = Volley.newRequestQueue(this);

		// Keeps the keyboard closed when the screen opens with results.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i(TAG, "onNewIntent");

		// Stores the newest search intent so later getIntent() calls see it, not the intent the
		// activity was created with.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {

		Logger.i(TAG, "handleIntent");

		// Only search intents start a query. Any other intent leaves the current results
		// untouched.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			doSearch(query);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);

		FlurryDelegate.onStartSession(this);
		// Runs on every onStart, so coming back to this screen logs the event again.
		FlurryDelegate.logEvent("BUSCA - Efetuou uma pesquisa");		
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryDelegate.onEndSession(this);

	}

	private void doSearch(String queryStr) {
		Logger.i(TAG, "doSearch");

		// A new list for each search, so the new results never mix with the previous query's, and
		// the list on screen stays as it is until its adapter is replaced.
		apps = new ArrayList<VitrineItem>();
		new AppSearchTask(apps, this).execute(queryStr);

	}


	/**
	 * Called once AppSearchTask has filled apps. Each call rebuilds the footer and adapter from
	 * scratch.
	 */
	public void onAppSearchController() {
		Logger.i(TAG, "onAppSearchController");
		if (apps != null) {
			//replace the listView data with the filtered data
			if (footerView != null) {
				// The footer from the previous search is removed first, otherwise every search
				// would stack one more footer.
				listViewApps.removeFooterView(footerView);
			}

			listViewApps = (ListView) findViewById(R.id.application_search_main_list);
			footerView = getLayoutInflater().inflate(R.layout.search_footer, null);

			appsAdapter = new ApplicationSearchItemsAdapter(apps, ApplicationSearchActivity.this, mRequestQueue);
			// The footer is added before setAdapter, which older platform versions require.
			listViewApps.addFooterView(footerView);
			listViewApps.setAdapter(appsAdapter);
			Button moreButton = (Button) footerView.findViewById(R.id.search_more_button);

			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the query field at click time, so the store search uses the latest
					// query. Encoded, so "&", "#" or "+" in it stay part of the query.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query))));
				}
			});

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			FlurryDelegate.logEvent("GERAL/TUDO - Clicou no up navigation", Collections.singletonMap("TELA", "SEARCH"));

			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vitrine_menu, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.options_menu_main_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		// SearchView has no public accessor for its text field, so it is looked up by the
		// framework's internal id name to recolour the hint.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setHintTextColor(Color.WHITE);

		return super.onCreateOptionsMenu(menu);
	}

}
