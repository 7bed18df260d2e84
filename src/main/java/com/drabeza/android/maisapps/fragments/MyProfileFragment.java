/*
 * Shows the user's profile: Facebook name and avatar, counts of installed apps and of friends
 * using the app, up to three chosen interest categories, and a friends list. onActivityCreated
 * fills the static parts and starts the avatar download. onResume builds the friends adapter,
 * fetches friends when none are held, and attaches the adapter to a horizontal list in portrait or
 * a grid in landscape. updateFriendsList chains two Facebook queries to refill that adapter. The
 * instance is retained across configuration changes, so friends are fetched again only while the
 * list is empty.
 */
package com.drabeza.android.maisapps.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.activity.ColdStartCategoriesActivity;
import com.drabeza.android.maisapps.adapters.MyProfileFriendsAdapter;
import com.drabeza.android.maisapps.api.FacebookClientAPI;
import com.drabeza.android.maisapps.asynctask.DownloadBitmapTask;
import com.drabeza.android.maisapps.helper.ApplicationHelper;
import com.drabeza.android.maisapps.helper.ContentLoader;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppList;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.util.CircularRingCropImagePostProcessor;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lucasr.twowayview.TwoWayView;

public class MyProfileFragment extends Fragment {

	/**
	 * Request code for the category editor; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUEST_CODE = 1337;

	/**
	 * Set in each onResume and read by updateFriendsList when the friends query returns.
	 */
	public static int orientation;

	private Activity activity;
	private IdeiasApp app;

	private NumberFormat nf;
	private TextView appsCountText;
	private TextView friendsCountText;
	private TextView nameText;
	private ImageView avatarImage;
	private Button inviteButton;
	private GridView gvFriendList;
	private TwoWayView twvFriendList;

	private MyProfileFriendsAdapter adapter;
	private List<Profile> items;
	/**
	 * Holds the in-app friends from the first query, so the second query's callback can append the
	 * other friends to it.
	 */
	private List<Map<String, Object>> friendsListMapAux;

	/**
	 * Number of friends already using the app, kept so that onResume can show it again without
	 * refetching.
	 */
	int amigoCount;
	LinearLayout llEmpty;
	LinearLayout llTopProfile;
	LinearLayout llBottomProfile;
	LinearLayout profilesArea;
	LinearLayout showCategories;
	LinearLayout addCategories;
	TextView editCategory;
	ImageView CatImage1;
	ImageView CatImage2;
	ImageView CatImage3;

	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(">>>>>>", "MyProfileFragment onCreate");

		// Retaining the instance keeps items, amigoCount and the other fields across rotation,
		// while the views are still rebuilt in onCreateView.
		this.setRetainInstance(true);

		items = new ArrayList<Profile>();

		amigoCount = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(">>>>>>", "MyProfileFragment onCreateView");

		View view = inflater.inflate(R.layout.my_profile_activity, container, false);

		llTopProfile = (LinearLayout) view.findViewById(R.id.topProfileArea);
		llBottomProfile = (LinearLayout) view.findViewById(R.id.bottomProfileArea);

		profilesArea = (LinearLayout) view.findViewById(R.id.profileArea);
		editCategory = (TextView) view.findViewById(R.id.edit_category_profile);
		CatImage1 = (ImageView) view.findViewById(R.id.profile_image1);
		CatImage2 = (ImageView) view.findViewById(R.id.profile_image2);
		CatImage3 = (ImageView) view.findViewById(R.id.profile_image3);		
		showCategories = (LinearLayout) view.findViewById(R.id.show_categories);
		addCategories = (LinearLayout) view.findViewById(R.id.add_categories);

		twvFriendList = (TwoWayView) view.findViewById(R.id.twv_friends_list);
		gvFriendList = (GridView) view.findViewById(R.id.gv_friends_list);
		nameText = (TextView) view.findViewById(R.id.myself_text);
		avatarImage = (ImageView) view.findViewById(R.id.myself_image);
		appsCountText = (TextView) view.findViewById(R.id.apps_count_text);
		friendsCountText = (TextView) view.findViewById(R.id.friends_count_text);
		inviteButton = (Button) view.findViewById(R.id.invite_button);
		llEmpty = (LinearLayout) view.findViewById(android.R.id.empty);

		// Tapping the categories area or the edit label opens the same category editor, marked
		// with "fromProfile" and kept out of the history stack; its result comes back through
		// onActivityResult.
		profilesArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryDelegate.logEvent("MEU PERFIL  - Editou temas de interesse");
				Intent intent = new Intent(activity, ColdStartCategoriesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("fromProfile", true);
				startActivityForResult(intent, REQUEST_CODE);
			}

		});

		editCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryDelegate.logEvent("MEU PERFIL  - Editou temas de interesse");
				Intent intent = new Intent(activity, ColdStartCategoriesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("fromProfile", true);
				startActivityForResult(intent, REQUEST_CODE);
			}

		});

		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Invitations are offered only with an open Facebook session; otherwise the tap
				// does nothing.
				Session session = Session.getActiveSession();

				if (session != null && session.isOpened()) {
					Bundle params = new Bundle();
					params.putString("message", "Learn how to make your Android apps social");
					params.putString("title", "Convide amigos");

					WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(activity, session, params).setOnCompleteListener(
							new WebDialog.OnCompleteListener() {

								@Override
								public void onComplete(Bundle values, FacebookException error) {
									// Only a completed send that returns a request id refreshes
									// the list; errors and results without an id are ignored.
									if (error == null) {
										final String requestId = values.getString("request");
										if (requestId != null) {
											updateFriendsList();
										}
									}
								}
							}).build();
					requestsDialog.show();
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.e(">>>>>>", "MyProfileFragment onActivityCreated");

		activity = this.getActivity();

		// Setup runs only when there is a host activity; onPause and onResume use progressDialog
		// and activity, so they rely on this branch having run.
		if (activity != null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Carregando...");
			progressDialog.setIndeterminate(true);

			Session session = Session.getActiveSession();

			if (session == null || !session.isOpened()) {
				llTopProfile.setVisibility(View.GONE);
				llBottomProfile.setVisibility(View.GONE);
			}

			setProfileImage();

			app = IdeiasApp.getInstance(activity);

			nf = NumberFormat.getInstance();

			Typeface font = app.getFontThin();

			appsCountText.setTypeface(font);
			friendsCountText.setTypeface(font);

			// Grouping is turned off so that numbers, including the Facebook uids formatted later,
			// come out as plain digits, for example 1234 instead of "1,234".
			nf.setGroupingUsed(false);

			// The app count comes from the saved Google app list when one exists, and otherwise
			// from the installed applications that the PackageManager reports.
			GoogleAppList googleAppList = ApplicationHelper.load(activity);
			if (googleAppList != null) {
				List<GoogleAppTO> myApps = googleAppList.getApps();
				appsCountText.setText(nf.format(myApps.size()));
			} else {
				List<ApplicationInfo> lstApps = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
				appsCountText.setText(nf.format(lstApps.size()));
			}

			// The width and height come from the avatar's layout parameters and size both the
			// placeholder and the downloaded picture.
			final int width = avatarImage.getLayoutParams().width;
			final int height = avatarImage.getLayoutParams().height;

			final Resources r = getResources();

			Bitmap anon = BitmapFactory.decodeResource(r, R.drawable.fb_anonymous);
			final Bitmap mask = BitmapFactory.decodeResource(r, R.drawable.crop_mask);
			final Bitmap ring = BitmapFactory.decodeResource(r, R.drawable.widget_friends_feed_ring);

			// Until the Facebook picture arrives, the avatar shows the anonymous image cropped
			// with the same mask and ring.
			anon = ImageUtil.circularAvatar(anon, mask, ring, width, height);

			avatarImage.setImageBitmap(anon);

			FacebookClientAPI.getSelf(new FacebookClientAPI.FacebookCallback<Map<String, String>>() {

				@Override
				public void onComplete(boolean sucess, Map<String, String> result, Response response) {

					// On failure, the placeholder avatar and the layout's name text stay in place.
					if (sucess) {
						nameText.setText(result.get("name"));

						final ImagePostProcessor imagePostProcessor = new CircularRingCropImagePostProcessor(ring, mask, width, height);

						// The download runs on the thread pool executor so it does not queue
						// behind other AsyncTasks, which run one at a time by default on newer
						// Android versions.
						new DownloadBitmapTask(activity, avatarImage, imagePostProcessor)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://graph.facebook.com/"
										+ result.get("uid") + "/picture?width=200");
					}
				}

			}, true);
		}
	}

	/**
	 * Shows the saved interest categories, stored as a comma-separated list of names, in the three
	 * category image slots, or shows the add-categories prompt when none are saved. For example,
	 * "game,music" puts the games image in the first slot and music in the second, and hides the
	 * third; entries after the third have no slot and are skipped.
	 */
	private void setProfileImage() {
		
		String listProfiles = DataHelper.load(DataHelper.Key.PROFILE_SELECTED, activity);
		String[] stringsProfile = null;

		// Null or empty text leaves stringsProfile null, which selects the add-categories branch.
		if (listProfiles != null && !"".equals(listProfiles)) {
			stringsProfile = listProfiles.split(",");
		}

		if (stringsProfile != null && stringsProfile.length > 0) {
			
			int pos = 0;
			
			for (String profile : stringsProfile) {
				
				ImageView profileImage = null;
				
				switch (pos++) {
				case 0:
					profileImage = CatImage1;
					break;
				case 1:
					profileImage = CatImage2;
					break;
				case 2:
					profileImage = CatImage3;
					break;
				default:
					break;
				}

				// A name with no matching drawable gives -1, which leaves that slot as the layout
				// set it.
				int imageResource = resolveImageByProfile(profile);

				if (imageResource != -1 && profileImage != null) {
					profileImage.setVisibility(View.VISIBLE);
					profileImage.setImageResource(imageResource);
				}
			}
			
			// Slots are hidden according to how many names were saved, so an unknown name still
			// takes up a slot.
			if (stringsProfile.length == 1) {
				CatImage2.setVisibility(View.INVISIBLE);
				CatImage3.setVisibility(View.INVISIBLE);
			} else {
				if (stringsProfile.length == 2) {
					CatImage3.setVisibility(View.INVISIBLE);
				}
			}
			
			showCategories.setVisibility(View.VISIBLE);
			addCategories.setVisibility(View.GONE);
		} else {
			addCategories.setVisibility(View.VISIBLE);
			showCategories.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.e(">>>>>>", "MyProfileFragment onPause");
		// Closes the loading dialog so it does not outlive the paused screen.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.e(">>>>>>", "MyProfileFragment onResume");

		// A new adapter is made on each resume from the held items and is attached below to the
		// list that matches the orientation.
		adapter = new MyProfileFriendsAdapter(items, activity);
		adapter.notifyDataSetChanged();

		// An empty list triggers the Facebook fetch, which sets the count itself; otherwise the
		// retained count is shown without a network call.
		if (items.size() == 0) {
			updateFriendsList();
		} else {
			friendsCountText.setText(Integer.toString(amigoCount));
		}

		orientation = activity.getResources().getConfiguration().orientation;
		Logger.e(">>>>>>", "orientation = " + orientation);
		// Portrait uses the horizontal TwoWayView and landscape the GridView; the other view loses
		// its adapter and is hidden, and llEmpty is shown when the adapter is empty.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			gvFriendList.setAdapter(null);
			gvFriendList.setVisibility(View.GONE);

			twvFriendList.setItemMargin(10);
			twvFriendList.setLongClickable(false);
			twvFriendList.setAdapter(adapter);
			twvFriendList.setEmptyView(llEmpty);
		} else {
			twvFriendList.setAdapter(null);
			twvFriendList.setVisibility(View.GONE);

			gvFriendList.setAdapter(adapter);
			gvFriendList.setEmptyView(llEmpty);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.e(">>>>>>", "MyProfileFragment onActivityResult");

		// After the editor succeeds, FORCE_FETCH is saved as "true", the category images are
		// redrawn, and the loading dialog stays up until loadData reports either success or
		// failure.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			DataHelper.save(DataHelper.Key.FORCE_FETCH, "true", activity);
			setProfileImage();
			progressDialog.show();
			ContentLoader contentLoader = new ContentLoader(activity, new ContentLoader.Callback() {

				@Override
				public void onSuccess() {
					dismiss();
				}

				@Override
				public void onFailure(boolean hasCahce) {
					dismiss();
				}

				private void dismiss() {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			});
			contentLoader.loadData();
		}
	}

	/**
	 * Maps a saved category name to its highlighted category drawable, for example "travel" to the
	 * trip and travel image; any other name, including null, gives -1.
	 */
	private int resolveImageByProfile(final String profile) {

		return "game".equals(profile) ? R.drawable.coldstart_categories_games_click
				: "health".equals(profile) ? R.drawable.coldstart_categories_sports_health_click
						: "news".equals(profile) ? R.drawable.coldstart_categories_information_education_click
								: "photo".equals(profile) ? R.drawable.coldstart_categories_photos_videos_click
										: "music".equals(profile) ? R.drawable.coldstart_categories_music_movies_click
												: "kids".equals(profile) ? R.drawable.coldstart_categories_kids_click
														: "travel".equals(profile) ? R.drawable.coldstart_categories_trip_travel_click
																: "productivity".equals(profile) ? R.drawable.coldstart_categories_productivity_finance_click
																		: "lifestyle".equals(profile) ? R.drawable.coldstart_categories_lifestyle_click
																				: -1;

	}

	/**
	 * Loads Facebook friends in two steps, first those using the app and then those not using it,
	 * merges them into new Profile items and refills the adapter. The invite button is hidden at
	 * the start and shown again only after both queries succeed, so a failure in either one leaves
	 * it hidden. It uses nf, set in onActivityCreated, and the adapter, set in onResume, so it
	 * must not run before both of those.
	 */
	private void updateFriendsList() {
		inviteButton.setVisibility(View.GONE);

		FacebookClientAPI.getFriendsInApp(true, new FacebookClientAPI.FacebookCallback<List<Map<String, Object>>>() {

			@Override
			public void onComplete(boolean sucess, List<Map<String, Object>> friendsListMap, Response response) {
				if (sucess) {

					// The first result is kept in a field because the nested callback reuses the
					// name friendsListMap for its own list.
					friendsListMapAux = friendsListMap;

					Logger.d("Fiends in app", friendsListMapAux.toString());

					FacebookClientAPI.getFriendsNotInApp(true, new FacebookClientAPI.FacebookCallback<List<Map<String, Object>>>() {
							
							@Override
							public void onComplete(boolean success, List<Map<String, Object>> friendsListMap,
									Response response) {
								if (success) {

									items = new ArrayList<Profile>();
									
									friendsListMapAux.addAll(friendsListMap);
									for (Map<String, Object> map : friendsListMapAux) {

										// Each uid arrives as a Double and is printed through nf
										// without grouping; for example, 1.00001234E8 becomes
										// "100001234", which then goes into the picture URL.
										String uid = nf.format((Double) map.get("uid"));
										
										Profile item = new Profile();
										item.setFirst_name((String) map.get("first_name"));
										item.setLast_name((String) map.get("last_name"));
										item.setName((String) map.get("name"));
										item.setPicture("http://graph.facebook.com/" + uid + "/picture?width=200");
										item.setUid(uid);
										item.setInApp((Boolean) map.get("is_app_user"));
										items.add(item);
									}
									
									// Both orientations refill the one adapter created in
									// onResume, which is attached to the list view for the current
									// orientation.
									if (orientation == Configuration.ORIENTATION_PORTRAIT) {
										adapter.clear();
										adapter.addAll(items);
										adapter.notifyDataSetChanged();
									} else {
										adapter.clear();
										adapter.addAll(items);
										adapter.notifyDataSetChanged();
									}
									
									// Only friends already using the app are counted
									amigoCount = items.size() - friendsListMap.size();
									
									// For example, 4 in-app and 6 other friends give 10 items, and
									// 10 minus 6 shows 4.
									friendsCountText.setText(Integer.toString(amigoCount));
									inviteButton.setVisibility(View.VISIBLE);
								}
							}
						});
				}
			}

		});
	}
}
