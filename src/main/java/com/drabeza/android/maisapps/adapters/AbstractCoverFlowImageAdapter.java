package com.drabeza.android.maisapps.adapters;

import android.widget.BaseAdapter;

/**
 * Adapter for images displayed in the CoverFlow
 * The individual views are created in the subclass which should implement 
 * <code>getView</code> normally.
 */
public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter {
	
	/**
	 * Ids are the positions themselves, so an item's id changes whenever the items before it
	 * change.
	 */
	@Override
	public final synchronized long getItemId(int position) {
		return position;
	}
}
