/*
 * Shows the signed-in user's profile: the name and round avatar from Facebook, how many apps are
 * counted, the chosen interest categories and a list of Facebook friends. onCreate wires the
 * views, draws the category icons through setProfileImage, counts apps and asks Facebook for the
 * user's own data. onResume then calls updateFriendsList whenever the friend list is empty.
 * updateFriendsList chains two Facebook requests, builds Profile objects and pushes them into one
 * adapter, which feeds a horizontal list in portrait or a grid in landscape. The items list
 * survives rotation through onRetainNonConfigurationInstance, and the friend count survives
 * through the saved instance state.
 */
package com.drabeza.android.maisapps.activity;

import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.MyProfileFriendsAdapter;
import com.drabeza.android.maisapps.api.FacebookClientAPI;
import com.drabeza.android.maisapps.asynctask.DownloadBitmapTask;
import com.drabeza.android.maisapps.helper.ApplicationHelper;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppList;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.util.CircularRingCropImagePostProcessor;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.lucasr.twowayview.TwoWayView;

public class MyProfileActivity extends Activity {

    private TextView nameText;
    private ImageView avatarImage;
    private TextView appsCountText;
    private TextView friendsCountText;
    private Button inviteButton;
    /**
     * Formats both the app count and the numeric Facebook uids; grouping is turned off in
     * onCreate, so a uid comes out as plain digits that can go into a picture URL.
     */
    private NumberFormat nf;
    private IdeiasApp app;
    private TwoWayView twvFriendList;
    private GridView gvFriendList;
    /**
     * Friend profiles shown by the adapter; when this list is empty, onResume starts a new fetch.
     */
    private List<Profile> items;
    private MyProfileFriendsAdapter adapter;
    /**
     * Holds the first request's result so that the nested second callback can append to it.
     */
    private List<Map<String, Object>> friendsListMapAux;
    private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
    /**
     * Read once in each onCreate and used again in updateFriendsList; it decides which of the two
     * friend views gets the adapter.
     */
    public static int orientation;
    /**
     * Must match the check in onActivityResult, which reacts only to results from the category
     * editor.
     */
    private static final int REQUEST_CODE = 1337;
    /**
     * Number of friends who already use the app; saved in and restored from the instance state.
     */
    int amigoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.my_profile_activity);

        // Rotation recreates the activity, so this value is always read again on each create.
        orientation = getResources().getConfiguration().orientation;
        Session session = Session.getActiveSession();
        // Without an open Facebook session both profile areas are hidden; onRestart repeats the
        // same check.
        if (session == null || !session.isOpened()){
            findViewById(R.id.topProfileArea).setVisibility(View.GONE);
            findViewById(R.id.bottomProfileArea).setVisibility(View.GONE);
        }

        final LinearLayout profilesArea = (LinearLayout) findViewById(R.id.profileArea);
        // Both this listener and the next open the category editor for a result. NO_HISTORY keeps
        // the editor off the back stack, and the extra marks the profile screen as the caller.
        profilesArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryDelegate.logEvent("MEU PERFIL  - Editou temas de interesse");
                Intent intent = new Intent(MyProfileActivity.this, ColdStartCategoriesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("fromProfile", true);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        final TextView editCategory = (TextView) findViewById(R.id.edit_category_profile);
        editCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryDelegate.logEvent("MEU PERFIL  - Editou temas de interesse");
                Intent intent = new Intent(MyProfileActivity.this, ColdStartCategoriesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("fromProfile", true);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        amigoCount = 0;

        // Runs before the fields below are assigned; it only uses findViewById and DataHelper, so
        // this order is fine.
        setProfileImage();

        app = IdeiasApp.getInstance(this);
        nf = NumberFormat.getInstance();

        nameText = (TextView) findViewById(R.id.myself_text);

        avatarImage = (ImageView) findViewById(R.id.myself_image);
        appsCountText = (TextView) findViewById(R.id.apps_count_text);
        friendsCountText = (TextView) findViewById(R.id.friends_count_text);
        inviteButton = (Button) findViewById(R.id.invite_button);

        // After a rotation this returns the list passed out by onRetainNonConfigurationInstance;
        // on a first start it is null.
        items = (List<Profile>) getLastNonConfigurationInstance();
        if (items == null) {
            items = new ArrayList<Profile>();
        }

        // Create our Adapter and set it on the AdapterView
        adapter = new MyProfileFriendsAdapter(items, this);

        twvFriendList = (TwoWayView) findViewById(R.id.twv_friends_list);
        gvFriendList = (GridView) findViewById(R.id.gv_friends_list);
        // Only one of the two views stays visible. The other gets a null adapter and GONE, and the
        // visible one shares the same adapter and empty view.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            gvFriendList.setAdapter(null);
            gvFriendList.setVisibility(View.GONE);
            twvFriendList.setItemMargin(10);
            twvFriendList.setLongClickable(false);
            twvFriendList.setAdapter(adapter);
            twvFriendList.setEmptyView(findViewById(android.R.id.empty));
        } else {
            twvFriendList.setAdapter(null);
            twvFriendList.setVisibility(View.GONE);
            gvFriendList.setAdapter(adapter);
            gvFriendList.setEmptyView(findViewById(android.R.id.empty));
        }

        Typeface font = app.getFontThin();
        // Set font to appsCount and friendsCount
        appsCountText.setTypeface(font);
        friendsCountText.setTypeface(font);


        nf.setGroupingUsed(false);

        // A saved app list is preferred. Without one, the count falls back to every application
        // the package manager reports as installed.
        GoogleAppList googleAppList = ApplicationHelper.load(this);
        if (googleAppList != null) {
            List<GoogleAppTO> myApps = googleAppList.getApps();
            appsCountText.setText(nf.format(myApps.size()));
        } else {
            List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            appsCountText.setText(nf.format(installedApplications.size()));
        }

        // The avatar's layout size sets the size of both the placeholder and the downloaded
        // picture.
        int width = avatarImage.getLayoutParams().width;
        int height = avatarImage.getLayoutParams().height;

        // load profile picture

        Resources r = getResources();
        // The anonymous picture is cut into a circle with the mask and ring, so something is shown
        // before the network picture arrives.
        Bitmap anon = BitmapFactory.decodeResource(r, R.drawable.fb_anonymous);
        Bitmap mask = BitmapFactory.decodeResource(r, R.drawable.crop_mask);
        Bitmap ring = BitmapFactory.decodeResource(r, R.drawable.widget_friends_feed_ring);
        anon = ImageUtil.circularAvatar(anon, mask, ring, width, height);

        avatarImage.setImageBitmap(anon);

        // On success this sets the name and downloads the picture, cropping it with the same ring,
        // mask and size so it matches the placeholder. On failure the placeholder stays and the
        // name is not set.
        FacebookClientAPI.getSelf(new FacebookClientAPI.FacebookCallback<Map<String, String>>() {
            @Override
            public void onComplete(boolean sucess, Map<String, String> result, Response response) {
                if (sucess) {
                    nameText.setText(result.get("name"));
                    ImagePostProcessor imagePostProcessor = new CircularRingCropImagePostProcessor(ring, mask, width, height);
                    new DownloadBitmapTask(MyProfileActivity.this, avatarImage, imagePostProcessor)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://graph.facebook.com/" + result.get("uid") + "/picture?width=200");
                }
            }
        }, true);

        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The session is checked again on each click, because it may have closed since
                // onCreate; with no open session the click does nothing.
                Session session = Session.getActiveSession();

                if (session != null && session.isOpened()){

                    Bundle params = new Bundle();
                    params.putString("message", "Learn how to make your Android apps social");
                    params.putString("title", "Convide amigos");



                    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(MyProfileActivity.this,
                            session,
                            params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // A request id is present only when invites were actually
                                    // sent; in that case the friend list is reloaded, otherwise it
                                    // stays as it was.
                                    if (error == null) {
                                        // Get the request id
                                        String requestId = values.getString("request");
                                        if (requestId != null) { // User clicked the Send button
                                            updateFriendsList();

                                        }
                                    }
                                }

                            }).build();
                    requestsDialog.show();
                }
            }
        });

    }

    /**
     * Because the list is handed back non-empty, onResume after rotation shows the restored count
     * instead of refetching.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        //utilizado pra nao ter que fazer uma chamado a API toda vez que o app rotaciona

        return (items);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Reads the count back from its view, which must hold digits only, as written by
        // Integer.toString.
        savedInstanceState.putInt("amigo_count", Integer.parseInt(friendsCountText.getText().toString().trim()));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Used by onResume when the retained list is not empty.
        amigoCount = savedInstanceState.getInt("amigo_count");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Up navigation logs an event, returns RESULT_OK with an empty intent and closes the
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                FlurryDelegate.logEvent("GERAL/TUDO - Clicou no up navigation", Collections.singletonMap("TELA", "MEU PERFIL"));
                setResult(RESULT_OK, new Intent());
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the categories are edited, a flag is saved to force a later refetch, and the
        // category icons are redrawn from the new selection.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            DataHelper.save(DataHelper.Key.FORCE_FETCH, "true", this);
            setProfileImage();
        }
    }

    private void setProfileImage() {
        // The selection is stored as comma-separated keys, for example "game,music".
        String listProfiles = DataHelper.load(DataHelper.Key.PROFILE_SELECTED, this);
        LinearLayout showCategories = (LinearLayout) findViewById(R.id.show_categories);
        LinearLayout addCategories = (LinearLayout) findViewById(R.id.add_categories);
        if (listProfiles != null && !"".equals(listProfiles)) {
            String[] stringsProfile = listProfiles.split(",");
            // split never returns null. A value of just "," gives a length of 0 and falls through
            // to the branch that shows the add prompt.
            if(stringsProfile != null && stringsProfile.length > 0) {
                int pos = 0;
                for (String profile : stringsProfile) {
                    ImageView profileImage = null;
                    // Only the first three positions have image views; any later key gets null and
                    // is skipped.
                    switch (pos++) {
                        case 0:
                            profileImage = (ImageView) findViewById(R.id.profile_image1);
                            break;
                        case 1:
                            profileImage = (ImageView) findViewById(R.id.profile_image2);
                            break;
                        case 2:
                            profileImage = (ImageView) findViewById(R.id.profile_image3);
                            break;
                    }
                    // An unknown key gives -1, which leaves that slot's image unchanged.
                    int imageResource = resolveImageByProfile(profile);
                    if (imageResource != -1 && profileImage != null) {
                        profileImage.setVisibility(View.VISIBLE);
                        profileImage.setImageResource(imageResource);
                    }
                }
                // Unused slots become INVISIBLE, not GONE, so they keep their space. With
                // "game,music", slots one and two are shown and slot three is hidden.
                if (stringsProfile.length == 1) {
                    ((ImageView) findViewById(R.id.profile_image2)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.profile_image3)).setVisibility(View.INVISIBLE);
                } else if (stringsProfile.length == 2) {
                    ((ImageView) findViewById(R.id.profile_image3)).setVisibility(View.INVISIBLE);
                }

                showCategories.setVisibility(View.VISIBLE);
                addCategories.setVisibility(View.GONE);
            } else {
                addCategories.setVisibility(View.VISIBLE);
                showCategories.setVisibility(View.GONE);
            }
        } else {
            addCategories.setVisibility(View.VISIBLE);
            showCategories.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a category key to its drawable and returns -1 for any other key; calling equals on the
     * literal also covers a null key.
     */
    private int resolveImageByProfile(String profile) {
        return "game".equals(profile) ? R.drawable.coldstart_categories_games_click :
                "health".equals(profile) ? R.drawable.coldstart_categories_sports_health_click :
                        "news".equals(profile) ? R.drawable.coldstart_categories_information_education_click :
                                "photo".equals(profile) ? R.drawable.coldstart_categories_photos_videos_click :
                                        "music".equals(profile) ? R.drawable.coldstart_categories_music_movies_click :
                                                "kids".equals(profile) ? R.drawable.coldstart_categories_kids_click :
                                                        "travel".equals(profile) ? R.drawable.coldstart_categories_trip_travel_click :
                                                                "productivity".equals(profile) ? R.drawable.coldstart_categories_productivity_finance_click :
                                                                        "lifestyle".equals(profile) ? R.drawable.coldstart_categories_lifestyle_click : -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The session may have closed while the screen was away; this hides the areas but never
        // shows them again.
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            findViewById(R.id.topProfileArea).setVisibility(View.GONE);
            findViewById(R.id.bottomProfileArea).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the app install to Facebook, using the application id from resources.
        Settings.publishInstallAsync(this, getString(com.drabeza.android.maisapps.R.string.application_id));

        // An empty list means nothing has been loaded yet, so a fetch starts; otherwise the
        // restored count is shown.
        if(items.size() == 0)
            updateFriendsList();
        else {
            friendsCountText.setText(Integer.toString(amigoCount));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the Hermes and Flurry sessions; onStop ends only the Flurry session.
        hermesSDK.startSession(this);
        FlurryDelegate.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryDelegate.onEndSession(this);
    }

    private void updateFriendsList() {
        // The invite button is hidden while loading and shown again only when both requests
        // succeed; if either fails, it stays hidden.
        inviteButton.setVisibility(View.GONE);
        FacebookClientAPI.getFriendsInApp(true, new FacebookClientAPI.FacebookCallback<List<Map<String, Object>>>() {
            @Override
            public void onComplete(boolean sucess, List<Map<String, Object>> friendsListMap, Response response) {
                if (sucess) {
                    // Kept in a field so the inner callback can reach it after the second request
                    // returns.
                    friendsListMapAux = friendsListMap;
                    Logger.d("Fiends in app", friendsListMapAux.toString());
                    FacebookClientAPI.getFriendsNotInApp(true, new FacebookClientAPI.FacebookCallback<List<Map<String, Object>>>() {
                        @Override
                        public void onComplete(boolean success, List<Map<String, Object>> friendsListMap, Response response) {
                            if (success) {
                                // A new list replaces items, so what is retained on rotation
                                // reflects the latest fetch.
                                items = new ArrayList<Profile>();
                                // Friends who use the app come first, followed by the others,
                                // which the count below relies on.
                                friendsListMapAux.addAll(friendsListMap);
                                for (Map<String, Object> map : friendsListMapAux) {
                                    // The uid arrives as a Double; formatting it without grouping
                                    // gives bare digits, and a whole number gets no decimal part.
                                    String uid = nf.format((Double) map.get("uid"));
                                    Profile profile = new Profile();
                                    profile.setFirst_name((String) map.get("first_name"));
                                    profile.setLast_name((String) map.get("last_name"));
                                    profile.setName((String) map.get("name"));
                                    profile.setPicture("http://graph.facebook.com/" + uid + "/picture?width=200");
                                    profile.setUid(uid);
                                    profile.setInApp((Boolean) map.get("is_app_user"));
                                    items.add(profile);
                                }

                                // Both branches do the same thing, because one adapter feeds
                                // whichever view is visible.
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    adapter.clear();
                                    adapter.addAll(items);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.clear();
                                    adapter.addAll(items);
                                    adapter.notifyDataSetChanged();
                                }

                                // Subtracting the friends not in the app leaves those who are in
                                // it. With 3 in the app and 5 not, items has 8 entries and the
                                // count is 8 - 5 = 3.
                                amigoCount = items.size() - friendsListMap.size();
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
