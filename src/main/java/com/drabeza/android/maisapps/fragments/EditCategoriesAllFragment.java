/*
 * Shows the full list of categories for editing. onCreateView takes the list and an edit type from
 * the fragment arguments and wraps them in an EditCategoriesListAdapter that calls back into this
 * fragment. addNewCategory adds a category, keeps the list sorted and refreshes the view.
 */
package com.drabeza.android.maisapps.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.adapters.EditCategoriesListAdapter;
import com.drabeza.android.maisapps.beans.CategoriesItems;

import java.util.ArrayList;
import java.util.Collections;

public class EditCategoriesAllFragment extends EditCategoriesBaseFragment
		implements  EditCategoriesListAdapter.UpdateList {

	private ListView editCategoriesListView;
	private EditCategoriesListAdapter editCategoriesListAdapter;
	private ArrayList<CategoriesItems> allCategories;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.edit_categories_fragment,
				container, false);

		editCategoriesListView = (ListView) view.findViewById(R.id.edit_categories_list);
		
		// The arguments must carry an ArrayList of CategoriesItems under "allCategories" and a
		// string under "editType"; a fragment created without an arguments bundle fails here.
		allCategories = (ArrayList<CategoriesItems>) getArguments().getSerializable("allCategories");
		String editType = getArguments().getString("editType");
		
		editCategoriesListAdapter = new EditCategoriesListAdapter(allCategories,
				getActivity(), editType, this);
		
		// The list view gets the adapter only when checkListNull returns false.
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
		// Needs onCreateView to have run first, since that is where allCategories is set;
		// Collections.sort then uses the natural order of CategoriesItems.
		allCategories.add(item);
		Collections.sort(allCategories);
		editCategoriesListAdapter.notifyDataSetChanged();
	}
	
}
