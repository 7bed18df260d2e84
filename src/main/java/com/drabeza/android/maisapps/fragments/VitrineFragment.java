/*
 * Builds the home showcase screen: a banner carousel, a Facebook friends strip and horizontal rows
 * of apps per category. onCreateView inflates the layout and wires listeners. onActivityCreated
 * then captures the activity, builds the progress dialog, Volley queue and social adapter, and
 * starts a database task. afterFetchVitrineDataFromDbTask takes that outcome, stores it in content
 * and fills every list, appending category rows and a final edit button to the footer layout. The
 * edit button saves the category list and opens an editor; when it returns RESULT_OK,
 * ContentLoader reloads and recreateFragment rebuilds the rows from AppDatabase. A broadcast
 * receiver, registered in onResume and unregistered in onPause, refreshes the social strip.
 */
package com.drabeza.android.maisapps.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.activity.CategoriesDetailActivity;
import com.drabeza.android.maisapps.activity.EditCategoriesViewPagerActivity;
import com.drabeza.android.maisapps.activity.TimelineActivity;
import com.drabeza.android.maisapps.adapters.BannerFlowItemsAdapter3;
import com.drabeza.android.maisapps.adapters.RecommendationHorizontalItemsAdapter2;
import com.drabeza.android.maisapps.adapters.SimpleVitrineAppItemsAdapter;
import com.drabeza.android.maisapps.adapters.SocialfeedAdapter;
import com.drabeza.android.maisapps.adapters.VitrineAppItemsAdapter;
import com.drabeza.android.maisapps.asynctask.FetchVitrineDataFromDbTask;
import com.drabeza.android.maisapps.beans.CategoriesItems;
import com.drabeza.android.maisapps.beans.VitrineCategory;
import com.drabeza.android.maisapps.beans.VitrineContent;
import com.drabeza.android.maisapps.beans.VitrineHighlight;
import com.drabeza.android.maisapps.beans.VitrineItem;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.helper.ContentLoader;
import com.drabeza.android.maisapps.helper.FileHelper;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.android.maisapps.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.lucasr.twowayview.TwoWayView;

public class VitrineFragment extends Fragment {

	/**
	 * Tag for the error logged when the database fetch fails.
	 */
	final static private String TAG = "VitrineFragment";
	
	/**
	 * Banner carousel: it gets a one-item placeholder adapter first, then an adapter over
	 * content.highlights.
	 */
	private TwoWayView listViewBannerFlow;
	TwoWayView listViewSocial;
	ProgressDialog progressDialog;
	/**
	 * Set only by afterFetchVitrineDataFromDbTask; the footer button, recreateFragment and the
	 * highlights callback all dereference it, so they need that fetch to have succeeded first.
	 */
	private VitrineContent content;
	/**
	 * One queue shared by every app and social adapter built here, so image requests from all rows
	 * go through it.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Captured in onActivityCreated; the guards below skip adapter creation while it is null.
	 */
	Activity activity;

	private SocialfeedAdapter socialAdapter;
	
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult, so only
	 * results from the category editor trigger a reload.
	 */
	private static final int EDIT_CATEGORY_ACTIVITY_CODE = 200;

	/**
	 * Monitor that onAttach notifies, so a thread blocked in wait() on it resumes once an activity
	 * is attached.
	 */
	private final Object attachingActivityLock = new Object();
	
	private ViewGroup rootView;
	
	/**
	 * Tracks the banner's scroll state: true during a fling or touch scroll, false once it goes
	 * idle.
	 */
	private boolean scrolling = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Wake up anyone waiting for the activity to be attached
		synchronized (attachingActivityLock) {
			attachingActivityLock.notifyAll();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(">>>>>>","VitrineFragment onCreate");
		// The instance survives configuration changes, so fields such as content and mRequestQueue
		// persist while onCreateView and onActivityCreated run again for the new activity.
		setRetainInstance(true); 
	}
	
	/**
	 * Rebuilds the social strip whenever the friends-feed broadcast registered in onResume
	 * arrives.
	 */
	private BroadcastReceiver friendsFeedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateSocialList(context);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(">>>>>>","VitrineFragment onCreateView");
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView =(ViewGroup) inflater.inflate(R.layout.vitrine_fragment_content, container, false);
		listViewBannerFlow = (TwoWayView) rootView.findViewById(R.id.listviewBannerFlow);
		listViewBannerFlow.setSelector(R.drawable.default_list_selector);
		listViewBannerFlow.setOnScrollListener(new TwoWayView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(TwoWayView view, int scrollState) {
				// Fling and touch scroll both count as scrolling; only the idle state clears the
				// flag.
				switch (scrollState) {
				case TwoWayView.OnScrollListener.SCROLL_STATE_IDLE:
					scrolling = false;
					break;
				case TwoWayView.OnScrollListener.SCROLL_STATE_FLING:
				case TwoWayView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.i("TEST", "SCROLLING");
					scrolling = true;
					break;
				default:
					break;
				}
				
			}
			@Override
			public void onScroll(TwoWayView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// handle social
		listViewSocial = (TwoWayView) rootView.findViewById(R.id.listViewSocial);
		listViewSocial.setSelector(R.drawable.default_list_selector);// for better effect
		listViewSocial.setLongClickable(false);
		
		// The social title opens the timeline only with an open Facebook session; otherwise it
		// shows a toast asking the user to log in.
		rootView.findViewById(R.id.vitrine_categoria_row_title_social).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if(session != null && session.isOpened()) {
					startActivity(new Intent(activity, TimelineActivity.class));
				}else { //If not logged in show toast
					Toast.makeText(activity, "Voce precisa estar logado no Facebook para poder visualizar esta pagina.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.e(">>>>>>","VitrineFragment onActivityCreated");
		// Everything below needs a live activity, so the whole setup is skipped when there is
		// none.
		activity = getActivity();
		if(activity != null) {
		
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Carregando...");
			progressDialog.setIndeterminate(true);
			
			// The retained fragment keeps its queue when the activity is recreated; onDestroy stops
			// it.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(activity);
			}
			
			// social stuffs
			List<SocialEntry> facebookupdate = loadSocialFeed(activity);
			if (facebookupdate == null) {
				facebookupdate = new ArrayList<SocialEntry>();
			}
			
			socialAdapter = new SocialfeedAdapter(facebookupdate, activity, mRequestQueue);
			
			listViewSocial.setItemMargin(10);
			setUpHorizontalList(listViewSocial, (socialAdapter));

			// Picks which of the login, invite or feed layouts is visible, based on session state
			// and the feed just loaded.
			showSocial();		
			
			// The fragment is passed in, and afterFetchVitrineDataFromDbTask is the public entry
			// that accepts an exception or the loaded VitrineContent.
			FetchVitrineDataFromDbTask task = new FetchVitrineDataFromDbTask(this);
			// The thread-pool executor lets the task run in parallel instead of queuing behind
			// other AsyncTasks on the default serial executor; the single argument is a null
			// Integer.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer) null);
		}
	}

	@SuppressWarnings("deprecation")
	private void createFooterButton(ViewGroup rootView) {
		LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.footerlayout);

		// With a null parent, the footer root's layout params are not applied when it is added
		// below.
		View foot = LayoutInflater.from(activity).inflate(R.layout.vitrine_footer,
				null);
		Button editCategories = (Button) foot
				.findViewById(R.id.vitrine_edit_categories_button);
		editCategories.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivityForResult
				Intent intent = new Intent(getActivity(),
						EditCategoriesViewPagerActivity.class);

				// Categories come first, then games, each reduced to id and name; for example 3
				// categories and 1 games entry give a 4-item list.
				ArrayList<CategoriesItems> categories = new ArrayList<CategoriesItems>();

				for (Iterator<VitrineCategory> iterator = content.categories.iterator(); iterator
						.hasNext();) {
					VitrineCategory item =  iterator.next();
					categories.add(new CategoriesItems(item.id, item.name));

				}
				
				for (Iterator<VitrineCategory> iterator = content.games.iterator(); iterator
						.hasNext();) {
					VitrineCategory item = iterator.next();
					categories.add(new CategoriesItems(item.id, item.name));
				}

				// The list is written to the "categoriesList" file before the editor activity
				// starts.
				FileHelper.saveObjectFile(categories, "categoriesList",
						activity);

				startActivityForResult(intent, EDIT_CATEGORY_ACTIVITY_CODE);
			}
		});
		rootLayout.addView(foot);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e(">>>>>>","VitrineFragment onActivityResult");
		
		if (requestCode == EDIT_CATEGORY_ACTIVITY_CODE) {
			// A cancelled editor leaves the current rows untouched; only RESULT_OK reloads data.
			if (resultCode == Activity.RESULT_OK) {

				progressDialog.show();
				ContentLoader loader = new ContentLoader(getActivity(),
						new ContentLoader.Callback() {

							@Override
							public void onSuccess() {
								dismiss();
							}

							@Override
							public void onFailure(boolean hasCahce) {
								dismiss();
							}

							// Success and failure both close the dialog and rebuild, so after a
							// failed load the rows show whatever the database already holds.
							private void dismiss() {

								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								recreateFragment();
							}
						});

				loader.loadData();
			}
		}
		Logger.d("HOLA", "fragment - none");
	}
	
	/**
	 * Rebuilds only the category and game rows from the database; the banner, free-apps and
	 * recommendation lists keep their current adapters.
	 */
	private void recreateFragment() {
		content.categories = new ArrayList<VitrineCategory>();
		content.games = new ArrayList<VitrineCategory>();
		AppDatabase database = new AppDatabase(activity);
		// Each category gets its free and paid lists filled, which mergeFreePaidApps reads when
		// the row is built.
		List<VitrineCategory> categories = database.findCategories(false);
		for (VitrineCategory category : categories) {
			category.itemsFree = database.findApplicationsByCategory(category.id,
					true);
			category.itemsPaid = database.findApplicationsByCategory(category.id,
					false);
			content.categories.add(category);
		}

		// The top-games category is optional; when the database has none, content.games stays
		// empty and no games row is added.
		VitrineCategory game = database.findTopGamesCategory();
		if (game != null) {
			game.itemsFree = database.findApplicationsByCategory(game.id, true);
			game.itemsPaid = database
					.findApplicationsByCategory(game.id, false);

			content.games.add(game);
		}

		LinearLayout rootLayout = (LinearLayout) rootView
				.findViewById(R.id.footerlayout);

		// Removes the old rows and footer button first, otherwise every reload would append
		// duplicates.
		rootLayout.removeAllViews();

		if (content.categories != null && !content.categories.isEmpty()) {
			for (VitrineCategory category : content.categories) {
				adicionaCategoria(rootView, category);
			}
		}

		if (content.games != null && !content.games.isEmpty()) {
			adicionaCategoriaGames(rootView, content.games);
		}
		
		createFooterButton(rootView);
	}
	
	/**
	 * With an open session, a click opens the Facebook requests dialog; without one, the click
	 * does nothing.
	 */
	private void setupInviteYourFriendsButton() {
		Button btnInvite = (Button) rootView.findViewById(R.id.invite_buttonVitrine);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if(session != null && session.isOpened()) {
					Bundle params = new Bundle();
				    params.putString("message", "Learn how to make your Android apps social");
				    params.putString("title", "Convide amigos");
				    
				    WebDialog requestsDialog = (
				        new WebDialog.RequestsDialogBuilder(getActivity(),
				            session,params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
				                @Override
				                public void onComplete(Bundle values, FacebookException error) {
				                    //recarrega noticias
				                    showSocial();
				                }
				            }
				        ))
				        .build();
				    requestsDialog.show();
				}
				
			}
		});
		
	}

	/**
	 * Each call installs a fresh adapter, replacing the one set earlier.
	 */
	private void setupBannerFlow(TwoWayView mBannerFlow, List<VitrineHighlight> highlights) {
		if(activity != null) {
		BaseAdapter coverImageAdapter = new BannerFlowItemsAdapter3(highlights, activity, false);

		mBannerFlow.setAdapter(coverImageAdapter);
		coverImageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Wraps one bitmap decoded from a drawable in a single highlight, with the adapter's flag set
	 * to true; decoding uses activity before the null check below, so it needs an attached
	 * activity.
	 */
	private void setupBannerPlaceholder(TwoWayView mBannerFlow) {
		List<VitrineHighlight> highlights = new ArrayList<VitrineHighlight>();
		VitrineHighlight highlight = new VitrineHighlight();
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.highlight_placeholder);
		Logger.e("setupBannerPlaceholder", "icon width, height = "+icon.getWidth()+", "+icon.getHeight());
		highlight.bitmap = icon;
		highlights.add(highlight);
		if(activity != null) {
		BaseAdapter coverImageAdapter = new BannerFlowItemsAdapter3(highlights, activity, true);
		Logger.e("?????????????", "coverImageAdapter size = "+coverImageAdapter.getCount());
		if(coverImageAdapter != null && !coverImageAdapter.isEmpty()) {
		mBannerFlow.setAdapter(coverImageAdapter);
		}else {
			mBannerFlow.setAdapter(null);
		}
		coverImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds one row to the end of the footer layout, so rows appear in the order this is called;
	 * the title click logs an analytics event with the category id and opens the detail screen
	 * with EXTRA_IS_GAME false.
	 */
	private void adicionaCategoria(ViewGroup rootView,
			final VitrineCategory group) {

		LinearLayout rootLayout = (LinearLayout) rootView
				.findViewById(R.id.footerlayout);

		View row = LayoutInflater.from(activity).inflate(
				R.layout.vitrine_categoria_row, null);

		TextView title = (TextView) row.findViewById(R.id.category_title);

		// The title is upper-cased with the device's default locale.
		title.setText(group.name.toUpperCase(Locale.getDefault()));

		row.findViewById(R.id.vitrine_categoria_row_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						FlurryDelegate.logEvent("HOME - Abriu categorias",
								Collections.singletonMap("CATEGORY", group.id));
						Intent intent = new Intent(getActivity(),
								CategoriesDetailActivity.class);
						intent.putExtra(CategoriesDetailActivity.EXTRA_ID, group.id);
						intent.putExtra(CategoriesDetailActivity.EXTRA_NAME, group.name);
						intent.putExtra(CategoriesDetailActivity.EXTRA_IS_GAME,
								false);
						startActivity(intent);
					}
				});

		TwoWayView twoWayView = (TwoWayView) row
				.findViewById(R.id.category_row_horizontal_scroll);
		twoWayView.setSelector(R.drawable.default_list_selector);

		// Both lists must be non-null; mergeFreePaidApps calls size() on each.
		List<VitrineItem> prunnedList = mergeFreePaidApps(group.itemsFree,
			group.itemsPaid);
		
		twoWayView.setItemMargin(10);
		if(activity != null) {
		// The merged list is copied, because on the one-sided path mergeFreePaidApps returns the
		// category's own list.
		SimpleVitrineAppItemsAdapter simpleVitrineAppItemsAdapter = new SimpleVitrineAppItemsAdapter(
					new ArrayList<VitrineItem>(prunnedList), activity, mRequestQueue,
					SimpleVitrineAppItemsAdapter.Parent.HOME, group.id);
		setUpHorizontalList(twoWayView, simpleVitrineAppItemsAdapter);
		}
		rootLayout.addView(row);
	}

	/**
	 * Shared setup for every horizontal list: long clicks off and the adapter installed.
	 */
	private void setUpHorizontalList(TwoWayView mListView, BaseAdapter adapter) {
		mListView.setLongClickable(false);
		mListView.setAdapter(adapter);
	}

	// Interleave the lists: first paid, then first free, and so on,
	// up to 8 of each; if one list is empty the other is returned as is
	public List<VitrineItem> mergeFreePaidApps(List<VitrineItem> appsFree,
			List<VitrineItem> appsPaid) {

		// The one-sided return is not capped, so 20 free and 0 paid returns all 20 items.
		if(appsFree.size() == 0 && appsPaid.size() > 0) {
			return appsPaid;
		}else if (appsPaid.size() == 0 && appsFree.size() > 0) {
			return appsFree;
		}

		// At most 8 pairs, so the merged list holds at most 16 items.
		int maxVisible = 8;
		List<VitrineItem> finalList = new ArrayList<VitrineItem>();

		// The loop stops at the shorter list: 10 free and 3 paid give 6 items (paid0, free0, ...
		// paid2, free2), and the other 7 free are dropped. Two empty lists give an empty new list.
		for (int i = 0; i < maxVisible && i < appsFree.size()
				&& i < appsPaid.size(); i++) {

			finalList.add(appsPaid.get(i));
			finalList.add(appsFree.get(i));

		}

		
		return finalList;
	}

	/**
	 * Builds a single row from the first entry of games only, the same way adicionaCategoria does,
	 * but with EXTRA_IS_GAME true.
	 */
	private void adicionaCategoriaGames(ViewGroup rootView,
			List<VitrineCategory> games) {

		LinearLayout rootLayout = (LinearLayout) rootView
				.findViewById(R.id.footerlayout);

		View row = LayoutInflater.from(activity).inflate(
				R.layout.vitrine_categoria_row, null);
		if (games != null && !games.isEmpty()) {
			final VitrineCategory topGames = games.get(0);

			TextView title = (TextView) row.findViewById(R.id.category_title);

			title.setText(topGames.name.toUpperCase(Locale.getDefault()));

			row.findViewById(R.id.vitrine_categoria_row_title)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							FlurryDelegate.logEvent(
									"HOME - Abriu categorias",
									Collections.singletonMap("CATEGORY",
											topGames.id));
							Intent intent = new Intent(getActivity(),
									CategoriesDetailActivity.class);
							intent.putExtra(CategoriesDetailActivity.EXTRA_ID, topGames.id);
							intent.putExtra(CategoriesDetailActivity.EXTRA_NAME, topGames.name);
							intent.putExtra(
									CategoriesDetailActivity.EXTRA_IS_GAME,
									true);
							startActivity(intent);
						}
					});

			TwoWayView twoWayView = ((TwoWayView) row
					.findViewById(R.id.category_row_horizontal_scroll));
			twoWayView.setSelector(R.drawable.default_list_selector);

			List<VitrineItem> prunnedList = mergeFreePaidApps(
					topGames.itemsFree, topGames.itemsPaid);

			twoWayView.setItemMargin(10);
			if(activity != null) {
			SimpleVitrineAppItemsAdapter simpleVitrineAppItemsAdapter = new SimpleVitrineAppItemsAdapter(
						new ArrayList<VitrineItem>(prunnedList), activity, mRequestQueue,
						SimpleVitrineAppItemsAdapter.Parent.HOME, topGames.id);
			setUpHorizontalList(twoWayView, simpleVitrineAppItemsAdapter);
			}
			rootLayout.addView(row);
		}
	}

	/**
	 * Rebuilds the banner from content.highlights, so content must already be loaded.
	 */
	public void onDownloadHighlightsBitmapsTaskBannerFlowPostExecute() {
		setupBannerFlow(listViewBannerFlow, content.highlights);
	}
	
	private void registerFriendsFeedReceiver() {

		// The action is the package name followed by ".MainActivity.friends.feed", so only
		// broadcasts using that exact string reach the receiver.
		IntentFilter intentFilter = new IntentFilter(getActivity().getPackageName()
				+ ".MainActivity.friends.feed");

		getActivity().registerReceiver(friendsFeedReceiver, intentFilter);
	}
	
	/**
	 * Clears the adapter before refilling it, so an empty feed leaves the strip empty rather than
	 * stale; showSocial then updates which layout is visible.
	 */
	public void updateSocialList(Context ctx) {
		socialAdapter.clear();
		List<SocialEntry> items = loadSocialFeed(ctx);
		if (items != null && !items.isEmpty()) {
			socialAdapter.addAll(items);
		}
		socialAdapter.notifyDataSetChanged();
		showSocial();
	}
	
	/**
	 * Never returns null: a null result from SocialHelper becomes an empty list.
	 */
	private List<SocialEntry> loadSocialFeed(Context ctx) {
		List<SocialEntry> items = SocialHelper.loadSocialFeed(10, ctx);
		if (items == null) {
			items = new ArrayList<SocialEntry>();
		}
		return items;
	}
	
	private void unregisterFriendsFeedReceiver() {
		if (friendsFeedReceiver != null) {
			// Paired with the registration in onResume, so each register in onResume is matched by
			// one unregister in onPause.
			getActivity().unregisterReceiver(friendsFeedReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.e(">>>>>>","VitrineFragment onResume");
		
			registerFriendsFeedReceiver();
			
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.e(">>>>>>","VitrineFragment onPause");
		unregisterFriendsFeedReceiver();
		// Closes the loading dialog when the screen leaves the foreground; the ContentLoader
		// callback checks isShowing, so a later dismiss is skipped.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		}

	@Override
	public void onDestroy() {
		Logger.e(">>>>>>","VitrineFragment onDestroy");
		// Because the instance is retained, this runs only when the fragment is finally destroyed,
		// not on rotation, so the queue outlives recreated activities.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Logged in means an active session exists and is open.
	 */
	private boolean isLoggedInFacebook() {
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Exactly one of the three layouts ends up visible: login when there is no open session,
	 * invite when the feed is empty, and the feed otherwise.
	 */
	public void showSocial() {
		
		View socialLayout = rootView.findViewById(R.id.socialLayout);
		View facebookInviteLayout = rootView.findViewById(R.id.facebookInviteLayout);
		View facebookLoginLayout = rootView.findViewById(R.id.facebookLoginLayout);
		
		if(!isLoggedInFacebook()) {
			socialLayout.setVisibility(View.GONE);
			facebookInviteLayout.setVisibility(View.GONE);
			facebookLoginLayout.setVisibility(View.VISIBLE);
			return;
		}
		
		List<SocialEntry> loadSocialFeed = loadSocialFeed(activity);
		if(loadSocialFeed == null || loadSocialFeed.isEmpty()) {
			socialLayout.setVisibility(View.GONE);
			facebookInviteLayout.setVisibility(View.VISIBLE);
			facebookLoginLayout.setVisibility(View.GONE);
		}else {
			socialLayout.setVisibility(View.VISIBLE);
			facebookInviteLayout.setVisibility(View.GONE);
			facebookLoginLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * On success, stores the content and fills the banner, free apps, recommendations, category
	 * rows, games row, invite button and footer button, in that order. On failure, it logs the
	 * error and finishes the activity.
	 */
	public void afterFetchVitrineDataFromDbTask(Exception exception, VitrineContent result) {
		if(exception == null) {
		content = result;
		setupBannerPlaceholder(listViewBannerFlow);
		// Replaces the placeholder adapter installed just above with one over the loaded
		// highlights.
		setupBannerFlow(listViewBannerFlow, content.highlights);

		TwoWayView listViewApps = (TwoWayView) rootView.findViewById(R.id.listviewApps);
		listViewApps.setSelector(R.drawable.default_list_selector);

		listViewApps.setItemMargin(10);
		setUpHorizontalList(listViewApps, new VitrineAppItemsAdapter(content.freeApps, activity, mRequestQueue));

		TwoWayView listviewRecomenda = (TwoWayView) rootView.findViewById(R.id.listviewRecomenda);
		listviewRecomenda.setSelector(R.drawable.default_list_selector);// for better effect
		listviewRecomenda.setItemMargin(10);
		setUpHorizontalList(listviewRecomenda, new RecommendationHorizontalItemsAdapter2(content.appsPacks, activity));

		// Rows are appended after any children the footer layout already has; the footer button is
		// added last.
		for (VitrineCategory category : content.categories) {
			adicionaCategoria(rootView, category);
		}

		if (content.games != null && !content.games.isEmpty()) {
			adicionaCategoriaGames(rootView, content.games);
		}

		setupInviteYourFriendsButton();
		
		
		createFooterButton(rootView);
		}else {
			Logger.e(TAG, "Erro ao buscar dados da vitrine do database");
			if(activity != null) {
				activity.finish();
			}
		}
	}
	

	
}
