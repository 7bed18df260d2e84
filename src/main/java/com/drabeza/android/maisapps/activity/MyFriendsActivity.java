/*
 * Lists the user's friends. On every resume it publishes the install and requests the friends with
 * app info. On success each friend map becomes a Profile, and the adapter's contents are replaced
 * with the new list. onStart opens the Hermes and Flurry sessions, and onStop ends the Flurry
 * session.
 */
package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.facebook.Response;
import com.facebook.Settings;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.MyFriendsAdapter;
import com.drabeza.android.maisapps.api.FacebookClientAPI;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFriendsActivity extends Activity {
	
	/**
	 * Grouping is turned off in onCreate, so a uid of 1234567.0 formats as "1234567" rather than
	 * "1,234,567".
	 */
	private NumberFormat nf;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	private MyFriendsAdapter adapter;
	/**
	 * Rebuilt on each successful load and handed to the adapter.
	 */
	private ArrayList<Profile> items;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriends_activity);
		
		
		ListView listViewFriends = (ListView)findViewById(R.id.myfriends_list);
		listViewFriends.setSelector(R.drawable.default_list_selector);		
		listViewFriends.setLongClickable(false);		
		// The adapter starts empty and is filled only by updateFriendsList.
		adapter = new MyFriendsAdapter(new ArrayList<Profile>(), this);
		nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);	
		listViewFriends.setAdapter(adapter);
		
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
	protected void onResume() {
		super.onResume();
		// Both this call and the friends request run on every resume, so the list refreshes
		// whenever the user returns to the screen.
		Settings.publishInstallAsync(this, getString(R.string.application_id));
		updateFriendsList();
	}

	private void updateFriendsList() {
		// On failure nothing changes, and the list keeps its previous contents.
		FacebookClientAPI.getFriendsWithAppInfo(true,
				new FacebookClientAPI.FacebookCallbackWithApps<List<Map<String, Object>>>() {
				@Override
				public void onCompleteWithApps(
						boolean sucess,
						List<Map<String, Object>> friendsListMap,
						Response response, List<GoogleAppTO> myApps) {
                            if (sucess) {

                                items = new ArrayList<Profile>();
                                List<String> uidList = new ArrayList<String>();
                                for (Map<String, Object> d : friendsListMap) {
                                    Profile p = new Profile();
                                    // uid comes as a Double; format it without grouping
                                    String uid = nf.format((Double) d
                                            .get("uid"));
                                    uidList.add(uid);
                                    p.setFirst_name((String) d
                                            .get("first_name"));
                                    p.setLast_name((String) d
                                            .get("last_name"));
                                    p.setName((String) d.get("name"));
                                    // The picture URL is built from the formatted uid, so it
                                    // depends on the formatting above.
                                    p.setPicture("http://graph.facebook.com/"
                                            + uid + "/picture?width=200");
                                    p.setUid(uid);

                                    items.add(p);
                                }

                                // Clearing before addAll replaces the contents rather than
                                // appending, so repeated resumes do not duplicate friends.
                                adapter.clear();
                                adapter.addAll(items);
                                adapter.notifyDataSetChanged();

                            }

                        }
                });
	}
	
}
