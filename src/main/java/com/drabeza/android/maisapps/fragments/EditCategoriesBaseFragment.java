package com.drabeza.android.maisapps.fragments;

import android.support.v4.app.Fragment;

import com.drabeza.android.maisapps.activity.EditCategoriesViewPagerActivity;
import com.drabeza.android.maisapps.beans.CategoriesItems;

/**
 * One of the two lists of the category editor. A category taken out of one list goes into the
 * other.
 */
public abstract class EditCategoriesBaseFragment extends Fragment {

	public abstract void addNewCategory(CategoriesItems item);

	public void remove(CategoriesItems item) {
		((EditCategoriesViewPagerActivity) getActivity()).moveCategory(this, item);
	}
}
