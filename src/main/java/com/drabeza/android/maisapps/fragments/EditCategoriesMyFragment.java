/*
 * Shows the user's own categories for editing. onCreateView sets the label font, reads the
 * category list and edit type from the fragment arguments, and builds an EditCategoriesListAdapter
 * with this fragment as its UpdateList callback. addNewCategory inserts a new category, re-sorts
 * the list and refreshes the adapter.
 */
package com.drabeza.android.maisapps.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.EditCategoriesListAdapter;
import com.drabeza.android.maisapps.beans.CategoriesItems;

import java.util.ArrayList;
import java.util.Collections;

public class EditCategoriesMyFragment extends EditCategoriesBaseFragment implements EditCategoriesListAdapter.UpdateList {

	private ListView editCategoriesListView;
	private EditCategoriesListAdapter editCategoriesListAdapter;
	private ArrayList<CategoriesItems> myCategories;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_categories_fragment, container, false);
		
		// The label's medium font is taken from the IdeiasApp instance obtained for the host
		// activity.
		IdeiasApp app = IdeiasApp.getInstance(getActivity());
		TextView label = (TextView) view.findViewById(R.id.edit_categories_label_categories);
		label.setTypeface(app.getFontMedium());
		
		editCategoriesListView = (ListView) view.findViewById(R.id.edit_categories_list);

		// The arguments must hold an ArrayList of CategoriesItems under "myCategories" and a
		// string under "editType".
		myCategories = (ArrayList<CategoriesItems>) getArguments().getSerializable("myCategories");
		String editType = getArguments().getString("editType");

		editCategoriesListAdapter = new EditCategoriesListAdapter(myCategories, getActivity(), editType, this);
		
		// The adapter is attached only when checkListNull returns false; otherwise the list view
		// is left without an adapter.
		if (!editCategoriesListAdapter.checkListNull()) {
			editCategoriesListView.setAdapter(editCategoriesListAdapter);
		} else if (savedInstanceState == null) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
			fragmentTransaction.commit();

		}
		
		return view;
	}

	@Override
	public void addNewCategory(CategoriesItems item) {
		// Relies on onCreateView having set myCategories; Collections.sort keeps the list in the
		// natural order of CategoriesItems.
		myCategories.add(item);
		Collections.sort(myCategories);
		editCategoriesListAdapter.notifyDataSetChanged();
	}

}
