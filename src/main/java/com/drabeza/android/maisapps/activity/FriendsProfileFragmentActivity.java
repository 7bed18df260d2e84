/*
 * Shows a friend's profile screen: the name from the launching intent, a ring-cropped avatar,
 * counts of the friend's friends and apps, and a list of the friend's apps. The counts and the
 * list are filled by asynchronous callbacks. The apps callback stores the friend's apps in a
 * field. The spinner listener later reads that field to switch between apps shared with the user's
 * saved list and all of the friend's apps. A ListFragment is added under a tag first, and each
 * data change gives it a new AppAdapter.
 */
package com.drabeza.android.maisapps.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.Response;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.api.FacebookClientAPI;
import com.drabeza.android.maisapps.asynctask.DownloadBitmapTask;
import com.drabeza.android.maisapps.helper.AndroidHelper;
import com.drabeza.android.maisapps.helper.ApplicationHelper;
import com.drabeza.android.maisapps.helper.ImageAsyncLoader;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppList;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.util.CircularRingCropImagePostProcessor;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsProfileFragmentActivity extends FragmentActivity {
	
	/**
	 * Tag under which recreateFragment adds the list fragment and getListFragment finds it again,
	 * so both must use this same value.
	 */
	private static final String FRAGMENT_TAG_LIST = "FRAGMENT_TAG_LIST";
	
	private Spinner spinner;
	private String facebookId;
	/**
	 * Stays null until the apps callback succeeds, and the spinner listener ignores selections
	 * while it is null.
	 */
	private List<GoogleAppTO> friendApps;
	/**
	 * Set to the size of the friends list returned for this profile, and used only to fill the
	 * friends count text.
	 */
	int amigoCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.friends_profile_fragment_activity);
		
		Intent intent = getIntent();
	    Bundle extras;
		// Without extras there is no facebookId to query, so the activity finishes before any view
		// is filled or any request is made.
		if (intent == null || (extras = intent.getExtras()) == null) {
	    	finish();
	    	return;
	    }
		
		facebookId = extras.getString("facebookId");
		String name = extras.getString("name");
		
		TextView friendsCountText = (TextView)findViewById(R.id.friends_profile_friends_count_text);
		TextView friendAppsCountText = (TextView)findViewById(R.id.friends_profile_apps_count_text);
		
		TextView textName = (TextView)findViewById(R.id.friends_profile_loading_text);
		textName.setText(name);
		
		IdeiasApp app = IdeiasApp.getInstance(this);
		Typeface font = app.getFontThin();
		
		friendsCountText.setTypeface(font);
		friendAppsCountText.setTypeface(font);
		
		ImageView imageView = (ImageView)findViewById(R.id.friends_profile_friend_image);
		
		Resources r = getResources();
		// Reads the size from the layout params rather than the measured size, since the view has
		// not been measured yet during onCreate.
		int width = imageView.getLayoutParams().width;
		int height = imageView.getLayoutParams().height;
		
		Bitmap baseAvatar = BitmapFactory.decodeResource(r, R.drawable.fb_anonymous); 
		Bitmap cropMaskAvatar = BitmapFactory.decodeResource(r, R.drawable.crop_mask); 
		Bitmap ringMaskAvatar = BitmapFactory.decodeResource(r, R.drawable.widget_friends_feed_ring);
		
		// The placeholder is cut with the same crop and ring masks that setProfileImage applies to
		// the downloaded picture, so both images share one shape.
		baseAvatar = ImageUtil.circularAvatar(baseAvatar, cropMaskAvatar, ringMaskAvatar, width, height);
		
		imageView.setImageBitmap(baseAvatar);
		
		// Starts the download whose result later replaces the placeholder set just above.
		setProfileImage(imageView);
		
		// The fragment must exist before the callbacks below call changeFragmentDatasource, which
		// looks it up by tag. If that lookup finds nothing, the data is not shown.
		recreateFragment();
		
		SocialHelper.getAppsFromUser(facebookId, new SocialHelper.SocialHelperCallback<List<GoogleAppTO>>() {
			@Override
			public void onComplete(boolean sucess, List<GoogleAppTO> result) {
				if (sucess) {
					// Stored so the spinner can rebuild either list without a new request. The
					// first list shown is always the common apps, whatever the spinner position is
					// at that moment.
					setFriendApps(result);
					List<GoogleAppTO> commonApps = getCommonApps(result);					
					changeFragmentDatasource(commonApps);
					
					TextView appsCountText = (TextView)findViewById(R.id.friends_profile_apps_count_text);
					
					// The count is all of the friend's apps, not only the common ones.
					appsCountText.setText(String.valueOf(result.size()));
				}
			}
		});
		
		updateFriendsList(facebookId);
		
		// Position 0 shows the common apps and position 1 shows all apps. AppAdapter also reads
		// this position to decide whether rows respond to touch.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, new String[] { "APPS EM COMUM", "TODOS OS APPS" });
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		spinner = (Spinner) findViewById(R.id.friends_profile_spinner);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				List<GoogleAppTO> apps = getFriendApps();
				// Before the apps have loaded, a selection changes nothing, and the list stays
				// empty until the callback fills it.
				if(apps != null) {
					// position 0 shows only the apps shared with the user
					if(position == 0) {
						apps = getCommonApps(apps);
					}
					changeFragmentDatasource(apps);
				}
					
			}
		});
	}
	
	/**
	 * Requests the friends of uid who use the app and writes how many there are into the friends
	 * count text. On failure the text keeps whatever the layout gave it.
	 */
	private void updateFriendsList(String uid) {
		FacebookClientAPI.getFriendsInApp(uid, true,
				new FacebookClientAPI.FacebookCallback<List<Map<String, Object>>>() {
				@Override
				public void onComplete(
						boolean sucess,
						List<Map<String, Object>> friendsListMap,
						Response response) {
								if (sucess) {
									amigoCount = friendsListMap.size();
									TextView friendsCountText = (TextView)findViewById(R.id.friends_profile_friends_count_text);
									friendsCountText.setText(String.valueOf(amigoCount));
								}
				}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			FlurryDelegate.logEvent("GERAL/TUDO - Clicou no up navigation",Collections.singletonMap("TELA", "PERFIL DE AMIGO"));
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryDelegate.onStartSession(this);
		
		// Logs the opening event with the referer extra when the intent carries one, or otherwise
		// with an empty parameter map.
		Map<String, String> parameters = new HashMap<String, String>();
		
		Intent intent = getIntent();
		if(intent != null) {
			String sender = intent.getStringExtra("referer");
			if(sender != null) {
				parameters.put("referer", sender);
			}
		}
		
	
		FlurryDelegate.logEvent("HOME - Abriu perfil amigos", parameters);
	
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryDelegate.onEndSession(this);
	}
	
	/**
	 * Downloads the friend's picture at width 200 on the thread pool executor, so it can run in
	 * parallel with other tasks. The post-processor then crops it to the layout size. facebookId
	 * must be set before this is called.
	 */
	private void setProfileImage(ImageView imageView) {
		
		Resources r = this.getResources();
		
		Bitmap cropMaskAvatar = BitmapFactory.decodeResource(r, R.drawable.crop_mask); 
		Bitmap ringMaskAvatar = BitmapFactory.decodeResource(r, R.drawable.widget_friends_feed_ring);
		
		ImagePostProcessor postProcessor = new CircularRingCropImagePostProcessor(ringMaskAvatar, cropMaskAvatar, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
		
		new DownloadBitmapTask(this, imageView, postProcessor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://graph.facebook.com/"
				+ facebookId + "/picture?width=200");
	}
	
	/**
	 * Copies the list and keeps only the entries that retainAll matches, through
	 * GoogleAppTO.equals, in the user's saved apps, so the caller's list is left unchanged. For
	 * example, friend [A, B, C] and user [B, C, D] gives [B, C]. If load returns null, every one
	 * of the friend's apps is returned.
	 */
	private List<GoogleAppTO> getCommonApps(List<GoogleAppTO> apps) {
		List<GoogleAppTO> commonApps = new ArrayList<GoogleAppTO>(apps);
		GoogleAppList result = ApplicationHelper.load(this);
		if (result != null) {
			List<GoogleAppTO> myApps = result.getApps();
				commonApps.retainAll(myApps);
		}
		return commonApps;
	}
	
	/**
	 * A null list or a missing fragment is ignored. Otherwise a new adapter replaces the old one,
	 * setListShown(true) hides the fragment's progress indicator, and the row dividers are
	 * removed.
	 */
	private void changeFragmentDatasource(List<GoogleAppTO> ga) {
		if (ga != null) {
			ListFragment fragment;
			if ((fragment = getListFragment()) != null) {
				AppAdapter appAdapter = new AppAdapter(ga, this);
				fragment.setListAdapter(appAdapter);
				fragment.setListShown(true);
				fragment.getListView().setDivider(null);
				fragment.getListView().setDividerHeight(0);
			}
		}
	}
	
	/**
	 * replace removes any fragment already in the frame before adding the new one, so the tag
	 * lookup finds this fragment.
	 */
	private void recreateFragment() {
		ListFragment listFragment = new ListFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.friends_profile_frame, listFragment,FRAGMENT_TAG_LIST);
		transaction.commit();
	}
	
	/**
	 * Returns null when no fragment has the tag or when the tagged fragment is not a ListFragment.
	 */
	private ListFragment getListFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
		if (fragment != null && fragment instanceof ListFragment) {
			return (ListFragment)fragment;
		}
		return null;
	}
	
	public List<GoogleAppTO> getFriendApps() {
		return friendApps;
	}

	public void setFriendApps(List<GoogleAppTO> friendApps) {
		this.friendApps = friendApps;
	}
	/**
	 * Binds one row per app from the given list, which it uses directly. Each row's tag holds that
	 * row's pending icon request.
	 */
	private class AppAdapter extends BaseAdapter {
		
		private List<GoogleAppTO> result;
		private Context context;
		private ImageAsyncLoader loader;
		private DateFormat df;
		
		public AppAdapter(List<GoogleAppTO> result, Context context) {
			this.result = result;
			this.context = context;
			loader = new ImageAsyncLoader(context);
			df = android.text.format.DateFormat.getDateFormat(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GoogleAppTO item = (GoogleAppTO) getItem(position);
			
			View answer = convertView;
			// Cancelling the old request keeps a late icon meant for the row's previous app from
			// overwriting the new one.
			if(convertView != null) {
				// cancel the pending icon request of the recycled row
				ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer)convertView.getTag();
				if(imageContainer != null) {
					imageContainer.cancelRequest();
				}
			} else {
				answer = LayoutInflater.from(context).inflate(R.layout.friends_profile_list_item, null);
			}

			ImageView image = (ImageView)answer.findViewById(R.id.friends_profile_item_image);
			// The placeholder stays visible until the loader delivers the icon.
			image.setImageDrawable(getResources().getDrawable(R.drawable.ic_app_placeholder)); 
			
			ImageLoader.ImageContainer ic = loader.load(image, item.getIconUrl());
			
			answer.setTag(ic);
			
			TextView name = (TextView)answer.findViewById(R.id.friends_profile_item_title);
			name.setText(item.getName());
				
			TextView downloadDate = (TextView)answer.findViewById(R.id.friends_profile_item_date);
			Long timestamp = item.getTimestamp();
			// A null, zero or negative timestamp hides the date line. Any other value is treated
			// as milliseconds and formatted with the device's date format.
			if(timestamp !=null && timestamp > 0){
				Date date = new Date(timestamp);
				downloadDate.setText("Instalado em "+df.format(date));
				downloadDate.setVisibility(View.VISIBLE);
			}else{
				downloadDate.setVisibility(View.GONE);
			}
			
			// In the common-apps view the download icon is hidden, and a touch listener consumes
			// every touch so rows cannot be clicked. In the all-apps view a click starts the
			// intent AndroidHelper builds from the app id.
			if(spinner.getSelectedItemPosition() == 0) {
				View downloadView = answer.findViewById(R.id.friends_profile_item_download_image);
				downloadView.setVisibility(View.GONE);
				answer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				answer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String appId = item.getId();
						Intent actionView = AndroidHelper.actionViewToApp(appId, context);
						context.startActivity(actionView);
					}
				});
			}
			
			return answer;
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable when the list changes.
			return position;
		}
		
	}
}
