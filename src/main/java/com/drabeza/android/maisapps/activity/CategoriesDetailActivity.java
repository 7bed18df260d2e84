/*
 * Shows the free and paid apps of one category, read from the local database, in two horizontal
 * lists, and for game categories fills the options menu with the other game categories. onCreate
 * reads the category id, name and games flag from the intent, titles the action bar and starts
 * FetchCategoryDetailsFromDbTask. The task's onPostExecute either fills both lists or closes the
 * screen if the query threw. Each dynamic menu item holds an intent that reopens this activity for
 * another category, and onOptionsItemSelected starts that intent and finishes the current screen,
 * so only one category screen stays on the stack.
 */
package com.drabeza.android.maisapps.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.SimpleVitrineAppItemsAdapter;
import com.drabeza.android.maisapps.beans.VitrineCategory;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.util.Logger;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.lucasr.twowayview.TwoWayView;

public class CategoriesDetailActivity extends Activity {

	/**
	 * Extra keys that callers must put on the launching intent; onCreate reads all three, and
	 * EXTRA_IS_GAME decides whether any options menu is shown.
	 */
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_NAME = "EXTRA_NAME";
	public static final String EXTRA_IS_GAME = "EXTRA_IS_GAME";

	private static final String TAG = "CategoriesDetailActivity";

	private VitrineCategory category;
	private RequestQueue mRequestQueue;

	private IdeiasApp ideiasApp;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	private boolean isGames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.categories_detail_activity);
		
		mRequestQueue = Volley.newRequestQueue(this);
		ideiasApp = IdeiasApp.getInstance(this);

		// getExtras() is used without a null check, so the activity must be started with these
		// extras.
		Bundle extras = getIntent().getExtras();
		String id = extras.getString(EXTRA_ID);
		String name = extras.getString(EXTRA_NAME);
		isGames = extras.getBoolean(EXTRA_IS_GAME);

		actionBarSetup(name);

		// The thread pool executor lets this task run beside other AsyncTasks instead of waiting
		// in the default serial queue; id and name arrive as params[0] and params[1] in that
		// order.
		new FetchCategoryDetailsFromDbTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, name);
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

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;

		// Only game categories get a menu; otherwise ret stays false, and Android does not show
		// the menu.
		if (isGames) {
			getMenuInflater().inflate(R.menu.categories_detail_menu, menu);

			try {
				List<VitrineCategory> gamesCategories = ideiasApp.getGamesCategoriesNames();

				if (gamesCategories != null) {
					// Item ids start at 1 (the first category gets 1, the second 2), and such
					// items reach the default branch of onOptionsItemSelected.
					int count = 0;
					for (VitrineCategory category : gamesCategories) {
						count++;
						MenuItem item = menu.add(Menu.NONE, count, Menu.NONE, category.name);
						Intent intent = new Intent(this, CategoriesDetailActivity.class);
						intent.putExtra(EXTRA_ID, category.id);
						intent.putExtra(EXTRA_NAME, category.name);
						intent.putExtra(EXTRA_IS_GAME, true);
						item.setIntent(intent);
					}
				}
			} catch (JSONException e) {
				// A JSON error only drops the dynamic items; the inflated menu is still shown by
				// the super call below.
				Logger.e(TAG, "Erro ao buscar subcategorias de jogos");
			}

			ret = super.onCreateOptionsMenu(menu);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;
		switch (item.getItemId()) {

		case R.id.filterbutton:
			ret = super.onOptionsItemSelected(item);
			break;
		case android.R.id.home:
			FlurryDelegate.logEvent("GERAL/TUDO - Clicou no up navigation", Collections.singletonMap("TELA", "CATEGORIA"));

			finish();
			ret = true;
			break;
		default:
			// The intent was attached to the item in onCreateOptionsMenu; finishing keeps the new
			// category screen from stacking on this one.
			startActivity(item.getIntent());
			finish();
			// Handled here, so the item's own intent is not started a second time.
			ret = true;
		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void actionBarSetup(String categoryName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ActionBar ab = this.getActionBar();
			ab.setTitle(categoryName);
		}
	}

	private class FetchCategoryDetailsFromDbTask extends AsyncTask<String, String, VitrineCategory> {

		private AppDatabase database = new AppDatabase(CategoriesDetailActivity.this);
		private Exception exception;

		@Override
		protected VitrineCategory doInBackground(String... params) {

			try {
				if (!isCancelled()) {

					VitrineCategory category = new VitrineCategory(params[0], params[1]);

					// The boolean picks the free (true) or paid (false) apps, matching the two
					// fields filled.
					category.itemsFree = database.findApplicationsByCategory(category.id, true);
					category.itemsPaid = database.findApplicationsByCategory(category.id, false);

					return category;
				}

			} catch (Exception e) {
				this.exception = e;
			}

			return null;
		}

		protected void onPostExecute(VitrineCategory result) {
			// On an exception, result is null, so the screen is closed instead of reading the
			// category's lists.
			if (exception != null) {
				Logger.e(TAG, "Erro ao buscar dados da categoria do database" + exception);

				finish();
			} else {
				category = result;

				// Carrega itens gratuitos
				TwoWayView listViewAppsFree = (TwoWayView) findViewById(R.id.listview_categories_detail_free);
				listViewAppsFree.setItemMargin(10);
				// The category id and the CATEGORY parent are passed on to the adapter, which
				// shares the activity's request queue with the paid list.
				listViewAppsFree.setAdapter(new SimpleVitrineAppItemsAdapter(category.itemsFree, CategoriesDetailActivity.this, mRequestQueue,
						SimpleVitrineAppItemsAdapter.Parent.CATEGORY, category.id));

				TwoWayView listViewAppsPaid = (TwoWayView) findViewById(R.id.listview_categories_detail_paid);
				listViewAppsPaid.setItemMargin(10);
				listViewAppsPaid.setAdapter(new SimpleVitrineAppItemsAdapter(category.itemsPaid, CategoriesDetailActivity.this, mRequestQueue,
						SimpleVitrineAppItemsAdapter.Parent.CATEGORY, category.id));

			}
		}

	}

}
