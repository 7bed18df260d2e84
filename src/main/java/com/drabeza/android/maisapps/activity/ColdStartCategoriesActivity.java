/*
 * First-run screen, also opened from the profile, where the user picks up to three interest
 * categories from nine checkboxes. onCheckedChanged keeps the checked count and undoes a fourth
 * check. Tapping the next layout turns the checked boxes into short category keys, joins them with
 * commas and saves them under PROFILE_SELECTED. From the profile, it returns RESULT_OK and closes.
 * Otherwise it needs a connection, shows a progress dialog while a ContentLoader loads data, and
 * on success, or on failure when a cache exists, clears the cold-start flag and opens
 * ColdStartFacebookActivity. onDestroy cancels the loader.
 */
package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.helper.ContentLoader;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.util.AndroidUtil;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing the listener lets this one instance count checks for all nine boxes.
 */
public class ColdStartCategoriesActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Set to this in gotoNextStep and used there as the context for saving and the connection
	 * check.
	 */
	private Activity activity;

	private CheckBox gamesCheck;
	private CheckBox sportsHealthCheck;
	private CheckBox informationEducationCheck;
	private CheckBox photosVideosCheck;
	private CheckBox musicMoviesCheck;
	private CheckBox kidsCheck;
	private CheckBox tripTravelCheck;
	private CheckBox productivityFinanceCheck;
	private CheckBox lifestyleCheck;
	/**
	 * Count of checked boxes kept by onCheckedChanged. A rejected fourth check is undone without
	 * being counted, so it stays at 3 at most.
	 */
	private int countItensChecked = 0;
	private static final String WARNING = "Somente 3 categorias podem ser selecionadas.";
	/**
	 * Toast shown when the next tap finds no connection on the first-run path.
	 */
	private static final String NO_CONNECTION = "Ops! Parece que você está sem conexão. Conecte-se a Internet para prosseguir.";
	private static final int MAXINTERESTNUMBER = 3;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	/**
	 * Chooses between the profile-edit path (return a result) and the first-run path (load data
	 * and go on).
	 */
	private boolean fromProfile = false;

	// Load Content
	private ContentLoader contentLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coldstart_categories_activity);

		// A missing extra gives false, so the first-run path is the default.
		fromProfile = getIntent().getBooleanExtra("fromProfile", false);

		setupViews();
		addListenerOnCheckboxes();

		findViewById(R.id.coldstart_categories_next_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (countItensChecked <= MAXINTERESTNUMBER) {
					gotoNextStep();
				} else {
					Toast.makeText(ColdStartCategoriesActivity.this, WARNING, Toast.LENGTH_SHORT).show();
				}
			}
		});

		IdeiasApp ideiasApp = IdeiasApp.getInstance(this);
		setTypeFaceFont(new int[] { R.id.coldstart_categories_next_layout }, ideiasApp.getFontMedium());
		setTypeFaceFont(new int[] { R.id.coldstart_categories_main_info, R.id.coldstart_categories_sub_info }, ideiasApp.getFontLight());
	}

	/**
	 * Ids with no matching view are skipped, so a layout lacking one of them keeps its default
	 * font.
	 */
	private void setTypeFaceFont(int[] res, Typeface font) {
		for (int i = 0; i < res.length; i++) {
			TextView tv = (TextView) findViewById(res[i]);
			if (tv != null) {
				tv.setTypeface(font);
			}
		}

	}

	private void setupViews() {

		gamesCheck = (CheckBox) findViewById(R.id.coldstart_categories_games_image);
		sportsHealthCheck = (CheckBox) findViewById(R.id.coldstart_categories_sports_health_image);
		informationEducationCheck = (CheckBox) findViewById(R.id.coldstart_categories_information_education_image);
		photosVideosCheck = (CheckBox) findViewById(R.id.coldstart_categories_photos_videos_image);
		musicMoviesCheck = (CheckBox) findViewById(R.id.coldstart_categories_music_movies_image);
		kidsCheck = (CheckBox) findViewById(R.id.coldstart_categories_kids_image);
		tripTravelCheck = (CheckBox) findViewById(R.id.coldstart_categories_trip_travel_image);
		productivityFinanceCheck = (CheckBox) findViewById(R.id.coldstart_categories_productivity_finance_image);
		lifestyleCheck = (CheckBox) findViewById(R.id.coldstart_categories_lifestyle_image);
	}

	public void addListenerOnCheckboxes() {
		gamesCheck.setOnCheckedChangeListener(this);
		sportsHealthCheck.setOnCheckedChangeListener(this);
		informationEducationCheck.setOnCheckedChangeListener(this);
		photosVideosCheck.setOnCheckedChangeListener(this);
		musicMoviesCheck.setOnCheckedChangeListener(this);
		kidsCheck.setOnCheckedChangeListener(this);
		tripTravelCheck.setOnCheckedChangeListener(this);
		productivityFinanceCheck.setOnCheckedChangeListener(this);
		lifestyleCheck.setOnCheckedChangeListener(this);
		lifestyleCheck.setOnCheckedChangeListener(this);

	}

	/**
	 * The checks run in a fixed order, so the keys come out in that order: with games and kids
	 * checked, the list is ["game", "kids"].
	 */
	private List<String> getCheckedCategoriesToList() {
		List<String> categoriesChoosen = new ArrayList<String>();

		if (gamesCheck.isChecked()) {
			categoriesChoosen.add("game");
		}
		if (sportsHealthCheck.isChecked()) {
			categoriesChoosen.add("health");
		}
		if (informationEducationCheck.isChecked()) {
			categoriesChoosen.add("news");
		}
		if (photosVideosCheck.isChecked()) {
			categoriesChoosen.add("photo");
		}
		if (musicMoviesCheck.isChecked()) {
			categoriesChoosen.add("music");
		}
		if (kidsCheck.isChecked()) {
			categoriesChoosen.add("kids");
		}
		if (tripTravelCheck.isChecked()) {
			categoriesChoosen.add("travel");
		}
		if (productivityFinanceCheck.isChecked()) {
			categoriesChoosen.add("productivity");
		}
		if (lifestyleCheck.isChecked()) {
			categoriesChoosen.add("lifestyle");
		}
		return categoriesChoosen;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Example: with 3 boxes checked, a fourth tap is undone by setChecked(false). That call
		// does not come back here (CompoundButton guards against it), so the count stays at 3.
		if (isChecked) {
			if (countItensChecked < MAXINTERESTNUMBER) {
				countItensChecked++;
			} else {
				buttonView.setChecked(false);
			}
		} else {
			// Unchecking a counted box frees a slot, so another box can then be checked.
			countItensChecked--;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (contentLoader != null) {
			contentLoader.cancel();
		}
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

	private void gotoNextStep() {
		List<String> listProfiles = getCheckedCategoriesToList();
		activity = this;

		// Salva preferências de categoria
		String result = TextUtils.join(",", listProfiles.toArray());
		DataHelper.save(DataHelper.Key.PROFILE_SELECTED, result, activity);

		if (fromProfile) {
			setResult(Activity.RESULT_OK);
			finish();
		}else {
			// Logs the number of chosen categories as a string; the profile path above logs
			// nothing.
			FlurryDelegate.logEvent("1ST RUN - Selecionou temas", Collections.singletonMap("QUANTIDADE", String.valueOf(listProfiles.size())));

			// The choice is already saved above, so without a connection the user only sees the
			// toast and can tap again.
			if (AndroidUtil.hasConection(activity)) {
				final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Carregando...", true);

				fetchData(new ContentLoader.Callback() {

					@Override
					public void onSuccess() {

						// Any Throwable from dismiss is ignored, so navigation still happens.
						try {
							progressDialog.dismiss();
						} catch (Throwable t) {
						}

						nextStep();
					}

					@Override
					public void onFailure(boolean hasCache) {

						try {
							progressDialog.dismiss();
						} catch (Throwable t) {
						}

						// On failure with no cache the user stays here with the dialog gone and
						// can tap next again.
						if (hasCache) {
							nextStep();
						}
					}
				});
			} else {
				Toast.makeText(this, NO_CONNECTION, Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void nextStep() {
		// Finish call coldstart
		IdeiasApp.getInstance(this).setCallColdstart(false);

		Intent intent = new Intent(ColdStartCategoriesActivity.this, ColdStartFacebookActivity.class);
		startActivity(intent);
		finish();
	}

	private void fetchData(ContentLoader.Callback callback) {
		// Each tap gets a loader with its own callback, so the progress dialog of that tap is the
		// one dismissed. onDestroy cancels the latest.
		contentLoader = new ContentLoader(this, callback);

		contentLoader.loadData();
	}

}
