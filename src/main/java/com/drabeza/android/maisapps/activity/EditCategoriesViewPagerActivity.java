package com.drabeza.android.maisapps.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.beans.CategoriesItems;
import com.drabeza.android.maisapps.fragments.EditCategoriesAllFragment;
import com.drabeza.android.maisapps.fragments.EditCategoriesBaseFragment;
import com.drabeza.android.maisapps.fragments.EditCategoriesMyFragment;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.helper.FileHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home categories editor: the user's categories ("categoriesList", written by the home) and
 * the store's others, each in a page. On leaving, the user's list is written back and the store
 * content is fetched again with it.
 */
public class EditCategoriesViewPagerActivity extends FragmentActivity {

	private static final String[] TITLES = { "MINHAS CATEGORIAS", "TODAS AS CATEGORIAS" };

	private ArrayList<CategoriesItems> myCategories;
	private final ArrayList<CategoriesItems> allCategories = new ArrayList<CategoriesItems>();
	private EditCategoriesBaseFragment myFragment;
	private EditCategoriesBaseFragment allFragment;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.pager_main);
		myCategories = (ArrayList<CategoriesItems>) FileHelper.loadObject("categoriesList", this);

		IdeiasAppsClientAPI.getCategoriesNames(new AsyncHttpClient(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				Set<String> myIds = new HashSet<String>();
				for (CategoriesItems mine : myCategories) {
					myIds.add(mine.id);
				}
				try {
					JSONArray categories = response.getJSONObject("data").getJSONArray("categories");
					for (int i = 0; i < categories.length(); i++) {
						JSONObject category = categories.getJSONObject(i);
						if (!myIds.contains(category.getString("id"))) {
							allCategories.add(new CategoriesItems(category.getString("id"), category.getString("name")));
						}
					}
				} catch (JSONException e) {
					allCategories.clear();
				}
				showPages();
			}

			@Override
			public void onFailure(Throwable e, String response) {
				showPages();
			}
		});
	}

	private void showPages() {
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				Fragment fragment;
				if (position == 0) {
					fragment = new EditCategoriesMyFragment();
					arguments.putSerializable("myCategories", myCategories);
					arguments.putString("editType", "remove");
				} else {
					fragment = new EditCategoriesAllFragment();
					arguments.putSerializable("allCategories", allCategories);
					arguments.putString("editType", "add");
				}
				fragment.setArguments(arguments);
				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof EditCategoriesMyFragment) {
			myFragment = (EditCategoriesBaseFragment) fragment;
		} else if (fragment instanceof EditCategoriesAllFragment) {
			allFragment = (EditCategoriesBaseFragment) fragment;
		}
	}

	/**
	 * A category taken out of one list goes into the other one.
	 */
	public void moveCategory(EditCategoriesBaseFragment from, CategoriesItems item) {
		(from == myFragment ? allFragment : myFragment).addNewCategory(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The user's list becomes the categories the store is asked for, at once.
	 */
	@Override
	public void onBackPressed() {
		FileHelper.saveObjectFile(myCategories, "categoriesList", this);
		DataHelper.save(DataHelper.Key.FORCE_FETCH, "true", this);
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
